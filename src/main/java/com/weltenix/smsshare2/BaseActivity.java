package com.weltenix.smsshare2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. isActive tells whether the screen is in the foreground, so dialogs
 * are only shown on a resumed screen.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean active = false;

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Called after the preferences were loaded again (an export with a theme applied has ended):
     * screens that draw with the preferences' colours and background apply them again. Screens
     * that do not use them keep this empty default.
     */
    public void reloadTheme() {
    }
}
