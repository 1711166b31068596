// Stand-in for ZendeskConfig (com.zendesk.sdk.network.impl, Zendesk SDK 1.x, not served): connects to nothing.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
    }

    public void setIdentity(Identity identity) {
    }
}
