package com.weltenix.smsshare2.theming;

/**
 * Posted on the default EventBus by ThemeManager when a theme file is written or deleted.
 */
public class ThemeEvents {
    public static class ThemeSavedEvent {
    }

    public static class ThemeDeletedEvent {
    }
}
