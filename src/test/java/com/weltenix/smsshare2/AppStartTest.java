/*
 * Checks in one Robolectric run that creating the application object has set up its shared
 * services, and that the package's launch intent leads to a conversations screen that stays open.
 * The runner builds the application before the test body runs, so the assertions only inspect the
 * state it left behind.
 */
package com.weltenix.smsshare2;

import android.app.Application;
import android.content.Intent;

import com.weltenix.smsshare2.config.AppComponent;
import com.weltenix.smsshare2.smsdb.ConversationManager;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J1: App runs every start step, then the launcher screen opens. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsEveryServiceAndOpensTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(App.class, app.getClass());
        // nothing failed: no error screen was started
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(App.boxStore);
        assertNotNull(App.getAppContext());
        assertNotNull(PreferencesHelper.getInstance());
        assertNotNull(ConversationManager.getInstance());
        // A fresh install has no purchase, so premium must start off.
        assertFalse(BillingHelper.getInstance().isPremium());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ConversationsActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so a crash or an early
        // finish in any of them shows up here.
        ConversationsActivity activity = Robolectric.buildActivity(ConversationsActivity.class, launch).setup().get();
        PhoneData.idle();
        assertFalse(activity.isFinishing());
        assertEquals("MessageExport", AppComponent.getConfig().getStorageFolderName());
    }
}
