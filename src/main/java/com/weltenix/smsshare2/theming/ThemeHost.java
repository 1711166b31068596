package com.weltenix.smsshare2.theming;

/**
 * What ThemePickerDialog reports to: its parent fragment or its activity.
 */
public interface ThemeHost {
    void onThemeChosen(ThemePickerDialog dialog, String theme);

    // The skip button of the picker (type 2).
    void onThemeDialogDismissed(ThemePickerDialog dialog);
}
