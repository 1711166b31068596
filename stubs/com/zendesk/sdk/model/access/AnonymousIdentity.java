// Stand-in for AnonymousIdentity (com.zendesk.sdk.model.access, Zendesk SDK 1.x, not served): an identity with no user data.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {

    public static class Builder {
        public Identity build() {
            return new AnonymousIdentity();
        }
    }
}
