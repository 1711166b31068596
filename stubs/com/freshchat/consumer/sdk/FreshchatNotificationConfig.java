// Stand-in for FreshchatNotificationConfig (com.freshchat.consumer.sdk, not served): settings are not kept.
package com.freshchat.consumer.sdk;

/**
 * Setters ignore their values, unlike Freshchat's, which keeps each setting.
 */
public class FreshchatNotificationConfig {
    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int drawableId) {
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int drawableId) {
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        return this;
    }
}
