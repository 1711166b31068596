// Stand-in for Identity (com.zendesk.sdk.model.access, Zendesk SDK 1.x, not served): a user identity for support.
package com.zendesk.sdk.model.access;

public interface Identity {
}
