/*
 * Drives the paid-feature flows under Robolectric on top of ExportTest's service and conversation
 * list: sharing past the free message limit, buying through BillingHelper, the remove-ads dialog,
 * and the unlocker's broadcasts. setUp adds one thread large enough to push a share over the limit
 * and sets a device id, and tearDown clears the owned item and the sticky premium event so one
 * test's purchase does not carry into the next. A purchase succeeds by marking the item owned
 * before the buy button is clicked, while the refused unlock runs against a local socket that
 * answers 403.
 */
package com.weltenix.smsshare2;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.weltenix.smsshare2.sharer.ShareTypeName;
import com.weltenix.smsshare2.support.FAQListActivity;
import com.weltenix.smsshare2.util.BillingHelper;
import com.weltenix.smsshare2.util.MiscUtils;
import com.weltenix.unlockerintegrator.UnlockerManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.opfiab.BillingStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.weltenix.smsshare2.ExportTest.click;
import static com.weltenix.smsshare2.ExportTest.day;
import static com.weltenix.smsshare2.ExportTest.row;
import static com.weltenix.smsshare2.ExportTest.share;
import static com.weltenix.smsshare2.ExportTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24-J26: the free limit's unlock, a purchase resuming the blocked share, remove ads, and the
 * unlocker app's receiver. Billing is unavailable and the unlock server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidFeaturesTest {
    /**
     * The application that receives the broadcasts and records the services and activities each
     * flow starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    // runs the export service and holds the phone's conversations
    private final ExportTest export = new ExportTest();

    @Before
    public void setUp() throws Exception {
        // ExportTest's own setup runs first, so this test reuses its export service and data
        // before adding the extra thread.
        export.setUp();
        // 98 + 3 messages: over the free limit of 100
        new PhoneData().thread(4, day(6, 12), "many", 98, "+444");
        // a phone has an id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    @After
    public void tearDown() {
        export.tearDown();
        // Resetting both the owned item and the sticky event keeps a purchase made in one test
        // from making the next one start as premium.
        BillingStandIn.setOwned("premium", false);
        EventBus.getDefault().removeStickyEvent(BillingHelper.PremiumChangedEvent.class);
    }

    /**
     * Opens the list, ticks rows 0 and 1 and asks for a plain-text share; with the selection over
     * the free limit, this leaves the limit dialog as the latest dialog, which the tests then
     * press.
     */
    ConversationsActivity shareOverTheLimit() throws Exception {
        ConversationsActivity list = export.openList(4);
        tap(list.mConversations, 0, 1);
        share(list, ShareTypeName.TEXT);
        return list;
    }

    /**
     * Reads a button of whichever AlertDialog was shown last, so it has to be called while the
     * limit dialog is still the latest one.
     */
    static Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    @Test
    public void unlockWithoutBillingOpensTheUnlockerAndExportsNothing() throws Exception {
        ConversationsActivity list = shareOverTheLimit();
        // no price from the store; no free way while the unlock server has not allowed it
        assertEquals(app.getString(R.string.unlock), button(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, button(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        click(button(DialogInterface.BUTTON_POSITIVE));

        assertEquals(app.getString(R.string.error_no_google_play), ShadowToast.getTextOfLatestToast());
        DialogFragment unlocker = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("unlocker_dialog");
        assertEquals(app.getString(R.string.install), ((TextView) unlocker.getDialog().findViewById(R.id.install)).getText().toString());
        assertTrue(PhoneData.texts(unlocker.getDialog().getWindow().getDecorView()).contains("The Unlocker app unlocks the full version."));
        // No started service means the blocked share was not resumed when the purchase could not
        // happen.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(BillingHelper.getInstance().isPremium());
    }

    @Test
    public void aPurchaseResumesTheBlockedShare() throws Exception {
        shareOverTheLimit();
        // the store has the item bought when the purchase is asked for
        BillingStandIn.setOwned("premium", true);
        // Setting the item owned before this click is what makes the purchase go through.
        click(button(DialogInterface.BUTTON_POSITIVE));

        assertTrue(BillingHelper.getInstance().isPremium());
        // runToResult drives the export service to its result and returns the written folders; the
        // expected text file in the first one shows that the share blocked by the limit ran after
        // the purchase.
        File folder = export.runToResult().get(0);
        assertTrue(ExportTest.read(new File(folder, "Me_Ann.txt")).contains("hello Ann here"));
    }

    @Test
    public void removeAdsOpensThePurchaseDialogAndPayingHidesTheAds() throws Exception {
        ConversationsActivity list = export.openList(4);
        // A conversation screen is opened as well so that paying can be checked to hide the ads on
        // both screens, not only on the one where the purchase was made.
        click(row(list.mConversations, 0).itemView);
        ConversationActivity screen = export.open(ConversationActivity.class, shadowOf(app).getNextStartedActivity());
        assertEquals(View.VISIBLE, list.mAdView.getVisibility());
        assertEquals(View.VISIBLE, screen.mRemoveAds.getVisibility());

        click(list.mRemoveAds);
        DialogFragment purchase = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_dialog_purchase");
        String warning = ((TextView) purchase.getDialog().findViewById(R.id.warning_desc)).getText().toString();
        // The actual text is passed as the assert message, so a failure shows what was displayed.
        assertTrue(warning, warning.startsWith("The free version exports up to 100 messages at a time."));
        // "Learn more" opens the help screen
        Spanned link = (Spanned) ((TextView) purchase.getDialog().findViewById(R.id.warning_desc)).getText();
        // The first clickable span in the warning text is invoked directly with a null view,
        // without laying out or touching the text.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(null);
        assertEquals(FAQListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        BillingStandIn.setOwned("premium", true);
        click(purchase.getDialog().findViewById(R.id.purchase));

        // All four views on both screens must be GONE after the purchase, which shows the premium
        // change also reaches an activity other than the one that bought.
        for (View view : new View[]{list.mAdView, list.mRemoveAds, screen.mAdView, screen.mRemoveAds}) {
            assertEquals(View.GONE, view.getVisibility());
        }
    }

    @Test
    public void theReceiverAnswersGetIdWithTheAndroidId() {
        // A one-element array lets the anonymous receiver hand the bundle back to the test method.
        final Bundle[] answer = new Bundle[1];
        // With a null handler, ResultReceiver calls onReceiveResult on the sending thread, so the
        // answer is already set once the broadcast has been handled.
        ResultReceiver result = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = resultData;
            }
        };
        app.sendBroadcast(new Intent("com.weltenix.unlocker.GET_ID").putExtra("result", result));
        // Broadcasts are delivered on the main looper, so it must be idled before the answer is
        // read.
        ExportTest.idle();
        assertEquals("a1b2c3d4", answer[0].getString("id"));
    }

    @Test
    public void aRefusedUnlockLeavesTheUserUnpaid() throws Exception {
        // App set the unlocker up before the id was there: again, as App does
        UnlockerManager.init(app, MiscUtils.isGooglePlayAvailable(app));
        // The listener forwards readiness to BillingHelper, so the result of an unlock would reach
        // isPremium.
        UnlockerManager.getInstance().setListener(() -> BillingHelper.getInstance().onUnlockerReady());
        // Port 0 picks a free port, and a backlog of 1 is enough for the single request expected;
        // the socket listens on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // serverUrl is a static field, so pointing it at the local socket redirects the unlock
            // check for everything in this JVM.
            UnlockerManager.serverUrl = "http://127.0.0.1:" + server.getLocalPort() + "/getClientData";
            // the unlocker app says it unlocked this app; the server is asked and refuses
            app.sendBroadcast(new Intent("com.weltenix.unlocker.APP_UNLOCKED"));
            ExportTest.idle();
            // The timeout bounds accept() to five seconds, so a request that never arrives fails
            // the test with a timeout instead of hanging it.
            server.setSoTimeout(5000);
            try (Socket client = server.accept()) {
                // Only the request line is read, so the device id has to travel in its query
                // string.
                String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
                assertTrue(request.contains("androidId=a1b2c3d4"));
                // The refusal is a bare 403 with an empty body.
                client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes());
            }
        }
        // PhoneData.idle gives the background request about a second to report the refusal back
        // before the checks run.
        PhoneData.idle();
        assertFalse(BillingHelper.getInstance().isPremium());
        // There is no sticky premium event either, so no subscriber would switch the ads off.
        assertNull(EventBus.getDefault().getStickyEvent(BillingHelper.PremiumChangedEvent.class));
    }
}
