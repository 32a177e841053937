/*
 * Tests the main screen's controls on activities built by launch, which idles the main looper so
 * work posted during setup has run. The enable switch either opens AccessibilityActivity when
 * overlays are not allowed, or posts ongoing notification 10, whose tap starts
 * TouchControlService. The switch records its state in the "mom" preference isNotificationVisible,
 * and resume reposts the notification while keeping a single ShakeBroadcast registered. Other
 * tests cover the ad-free dialog, the native ad and the hidden ad area, the consent dialog for EEA
 * users, the two exit dialogs on back, and the info screen. launch and lastStarted are
 * package-visible so SettingsScreensTest can use them.
 */
package com.dm.apps.touchscreenlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.shake.ShakeBroadcast;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;

/** The main screen's controls: the enable switch, the remove-ads purchase, ads and consent, exit and the info tile. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityControlsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FastSave save = FastSave.getInstance();

    /**
     * setup runs create, start and resume; idling afterwards delivers anything the activity posted
     * to the main looper during those steps.
     */
    static StartActivity launch() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The most recently started activity (Robolectric hands them out newest first). */
    static Intent lastStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private boolean notificationVisible() {
        return app.getSharedPreferences("mom", Context.MODE_PRIVATE).getBoolean("isNotificationVisible", false);
    }

    /**
     * Clicks the first view in the dialog window whose text matches; found.get(0) throws if no
     * view shows that text.
     */
    private static void click(Dialog d, String text) {
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void enableSwitchPostsLockNotificationOrAsksOverlayPermission() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StartActivity a = launch();
        Switch sw = a.findViewById(R.id.enable_switch);
        // Without overlay permission, the first click opens AccessibilityActivity and posts
        // nothing; the second click turns the switch back off, so the next click starts from
        // unchecked.
        sw.performClick();
        assertEquals(AccessibilityActivity.class.getName(), lastStarted(a).getComponent().getClassName());
        assertEquals(0, shadowOf(nm).size());
        sw.performClick();

        ShadowSettings.setCanDrawOverlays(true);
        // With overlays allowed, switching on posts notification 10 as an ongoing event, and its
        // PendingIntent starts TouchControlService as a service, not an activity.
        sw.performClick();
        Notification n = shadowOf(nm).getNotification(10);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ShadowPendingIntent pi = shadowOf(n.contentIntent);
        assertTrue(pi.isServiceIntent());
        assertEquals("com.dm.apps.touchscreenlock.services.TouchControlService",
                pi.getSavedIntent().getComponent().getClassName());
        assertTrue(notificationVisible());

        // A fresh launch shows the switch already on, so its state outlives the activity that set
        // it.
        sw = launch().findViewById(R.id.enable_switch);
        assertTrue(sw.isChecked());
        // An unrelated notification 99 is posted so that the zero count below shows switching off
        // clears every notification, not only id 10.
        nm.notify(99, new Notification());
        sw.performClick();
        assertEquals(0, shadowOf(nm).size());
        assertFalse(notificationVisible());
    }

    /**
     * Counts registered receivers that are ShakeBroadcast instances, so a repeated registration on
     * resume would raise the count above one.
     */
    private int screenReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += w.broadcastReceiver instanceof ShakeBroadcast ? 1 : 0;
        }
        return n;
    }

    @Test
    public void resumeRepostsNotificationOnlyWhileSwitchIsOnAndKeepsOneReceiverPair() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        assertEquals(0, shadowOf(nm).size());
        Switch sw = c.get().findViewById(R.id.enable_switch);
        sw.performClick();
        // Two pause/resume cycles while the switch is on must leave notification 10 posted and
        // exactly one ShakeBroadcast registered.
        c.pause().resume().pause().resume();
        assertNotNull(shadowOf(nm).getNotification(10));
        assertEquals(1, screenReceivers());

        sw.performClick();
        // Once the switch is off, resume reposts nothing, and destroying the activity unregisters
        // the receiver.
        c.pause().resume();
        assertEquals(0, shadowOf(nm).size());
        c.pause().stop().destroy();
        assertEquals(0, screenReceivers());
    }

    @Test
    public void adFreeDialogBuyStaysUnpaidAndCancelCloses() {
        StartActivity a = launch();
        View adFree = a.findViewById(R.id.img_ad_free);
        // Runs the same flow once for the yes button and once for the no button: each click on the
        // ad-free image opens a dialog themed TransparentBackground, and the chosen button closes
        // it.
        for (int id : new int[] {R.id.dialog_conform_btn_yes, R.id.dialog_conform_btn_no}) {
            adFree.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(R.style.TransparentBackground, ((ContextThemeWrapper) d.getContext()).getThemeResId());
            assertTrue(d.isShowing());
            d.findViewById(id).performClick();
            // Idling lets any dismissal posted to the main looper finish before isShowing is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(d.isShowing());
        }
        // After both buttons, REMOVE_ADS is still false and the ad-free image is still visible.
        assertFalse(save.getBoolean("REMOVE_ADS", false));
        assertEquals(View.VISIBLE, adFree.getVisibility());
    }

    @Test
    public void nativeAdLoadsForPlayStoreUsers() {
        // The native ad loads only with GOOGLE_PLAY_STORE_USERS_ONLY set.
        save.saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        StartActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_layout).getVisibility());
        FrameLayout frame = a.findViewById(R.id.native_ad_layout);
        // The inflated native ad view is the first child of native_ad_layout.
        UnifiedNativeAdView ad = (UnifiedNativeAdView) frame.getChildAt(0);
        assertEquals(DilipHelper.ad_mob_native_ad_id, ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
    }

    @Test
    public void removedAdsOrOfflineHideAdArea() {
        save.saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        save.saveBoolean("REMOVE_ADS", true);
        StartActivity a = launch();
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.static_layout).getVisibility());

        save.saveBoolean("REMOVE_ADS", false);
        // A null active network makes the device appear offline, which hides both layouts and adds
        // no native ad view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a = launch();
        assertEquals(View.GONE, a.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.static_layout).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.native_ad_layout)).getChildCount());
    }

    @Test
    public void eeaUserIsAskedConsentAndRefusalAsksNonPersonalisedAds() {
        save.saveBoolean("EEA_USER", true);
        save.saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        StartActivity a = launch();
        // For an EEA user, the consent AlertDialog shows at launch, and no native ad is added
        // while it is open.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.native_ad_layout)).getChildCount());
        // The negative button records that consent has been set and switches to non-personalised
        // ads.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.getBoolean("ADS_CONSENT_SET", false));
        assertTrue(save.getBoolean("SHOW_NON_PERSONALIZE_ADS", false));
    }

    @Test
    public void backOnlineShowsExitScreenAndYesFinishes() {
        StartActivity a = launch();
        // With ads not removed, back shows a plain Dialog rather than an AlertDialog, and its
        // "Yes" view finishes the activity.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertFalse(d instanceof AlertDialog);
        click(d, "Yes");
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWithAdsRemovedShowsExitDialogAndYesFinishes() {
        // With REMOVE_ADS set, back shows an AlertDialog instead, and its positive button finishes
        // the activity.
        save.saveBoolean("REMOVE_ADS", true);
        StartActivity a = launch();
        a.onBackPressed();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void infoTileOpensHowToText() {
        StartActivity a = launch();
        // The info tile starts InfoActivity, which shows info_text in txt_info.
        a.findViewById(R.id.img_info).performClick();
        Intent i = lastStarted(a);
        assertEquals(InfoActivity.class.getName(), i.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, i).setup().get();
        assertEquals(info.getString(R.string.info_text), ((TextView) info.findViewById(R.id.txt_info)).getText().toString());
    }
}
