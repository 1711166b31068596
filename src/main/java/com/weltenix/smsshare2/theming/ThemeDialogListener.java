package com.weltenix.smsshare2.theming;

/**
 * What ThemeAdapter's items call. Files are paths, or bare names of assets/themes.
 */
public interface ThemeDialogListener {
    void shareTheme(String localFile, String themeName);

    void selectTheme(String localFile);

    void confirmDelete(String localFile, String themeName);
}
