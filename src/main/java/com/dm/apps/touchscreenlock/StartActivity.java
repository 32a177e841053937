/*
 * Main screen of the touch lock app. A switch posts an ongoing notification whose tap starts
 * TouchControlService, and it registers two broadcast receivers; from Android M on this happens
 * only once overlay permission is held. onCreate sets up in-app billing, offers device admin setup
 * and wires the views. onResume reposts the notification and runs the ad chain AdMobConsent, then
 * AdsProcess, then LoadUnifiedNativeAd. Owning the remove-ads product sets the REMOVE_ADS flag in
 * FastSave, and that flag gates the token fetch, the daily alarms, ad loading and the exit screen.
 * The receiver pair and the loaded native ad are held in fields and released in onPause and
 * onDestroy.
 */
package com.dm.apps.touchscreenlock;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.firebase.EveningReceiver;
import com.dm.apps.touchscreenlock.firebase.MorningReceiver;
import com.dm.apps.touchscreenlock.firebase.MyFireBaseMessagingService;
import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;
import com.dm.apps.touchscreenlock.services.TouchControlService;
import com.dm.apps.touchscreenlock.shake.ShakeBroadcast;
import com.dm.apps.touchscreenlock.shake.ShakeBroadcastReceiver;
import com.dm.apps.touchscreenlock.views.TransparentBlockingView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.Calendar;
import java.util.List;

import rb.exit.nativelibrary.MyExitView;

/**
 * Deprecation warnings are silenced for the whole class, which covers calls such as the
 * single-argument NotificationCompat.Builder constructor used in showOngoingNotification.
 */
@SuppressWarnings("deprecation")
public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * onActivityResult first offers every result to the billing processor and then compares the
     * request code with these values, so they must stay distinct from each other.
     */
    private int OVERLAY_PERM_REQUEST = 1000;
    /**
     * Every notify call uses this one id, so reposting replaces the existing ongoing notification
     * instead of stacking another copy.
     */
    private int NOTIFICATION_ID = 10;
    private static final int REQUEST_CODE_ENABLE_ADMIN = 2000;
    /**
     * Paired with mDeviceAdmin to ask whether MDeviceAdminReceiver is an active device admin.
     */
    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdmin;
    /**
     * Private preferences file holding isNotificationVisible, which mirrors the switch so its
     * state survives relaunches.
     */
    private SharedPreferences preferences;
    private Switch swtEnable;
    Typeface font_type, bold_font_type;
    Animation push_animation;
    WindowManager windowManager;
    TransparentBlockingView fullView;
    RelativeLayout img_info, rel_native_ad, rel_static_ads, relative_app_setting;
    ImageView img_ad_free;
    /**
     * Static handle to the running instance, passed to the consent and exit helpers.
     */
    public static Activity start_activity;
    /**
     * The two receivers are always registered and unregistered together, so a non-null
     * shakeBroadcastReceiver means both are currently registered.
     */
    ShakeBroadcastReceiver shakeBroadcastReceiver;
    ShakeBroadcast shakeBroadcast;
    AdRequest native_ad_request;
    /**
     * The ad currently on screen, kept so onPause or onDestroy can destroy it; onPause sets it
     * back to null.
     */
    UnifiedNativeAd unified_native_ad;

    //For Push Notification Setting...
    static NotificationCompat.Builder builder;
    /**
     * Static and reassigned on every showOngoingNotification call, so they always hold the most
     * recently built notification setup.
     */
    static NotificationManager notificationManager;
    /**
     * Assigned only on Android O and later, where a channel is required.
     */
    String channel_id;

    BillingProcessor billing_process;
    /**
     * Becomes true only in onBillingInitialized.
     */
    boolean readyToPurchase = false;
    String LOG_TAG = "iabv3";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_start);

        start_activity = this;
        MyExitView.init(this);

        push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

        // This is only a warning; the BillingProcessor below is still created when the service is
        // missing.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }

        // Every callback that can change what the user owns ends in updateViews, which hides the
        // ad areas once the remove-ads product is owned. Purchase results come back through
        // onActivityResult, which hands them to this processor first.
        billing_process = new BillingProcessor(this, DilipHelper.In_App_Public_Key, DilipHelper.MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
                showToast("onProductPurchased: " + productId);
                updateViews();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                showToast("onPurchaseHistoryRestored");
                // Restoring logs each owned product and subscription before the views are
                // refreshed.
                for (String sku : billing_process.listOwnedProducts())
                    Log.d(LOG_TAG, "Owned Managed Product: " + sku);
                for (String sku : billing_process.listOwnedSubscriptions())
                    Log.d(LOG_TAG, "Owned Subscription: " + sku);
                updateViews();
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error) {
                showToast("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                updateViews();
            }
        });
        // Only users without ad removal fetch the Firebase instance token. The token is stored
        // under the messaging service key, and only after that arrives are the 10:00 and 18:00
        // alarms scheduled. Owners of the product get neither from here.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            Log.e("newToken", newToken);
                            FastSave.getInstance().saveString(MyFireBaseMessagingService.FIRE_BASE_TOKEN, newToken);

                            MorningTask();
                            EveningTask();
                        }
                    });
        }
        font_type = Typeface.createFromAsset(getAssets(), DilipHelper.roboto_font_path);
        bold_font_type = Typeface.createFromAsset(getAssets(), AppHelper.Amble_Bold_path);
        font_type = Typeface.createFromAsset(getAssets(), AppHelper.Amble_Regular_path);

        img_info = findViewById(R.id.img_info);

        // The Dexter result is not used by the switch logic, which tests overlay access separately
        // through Settings.canDrawOverlays.
        PermissionDialogStart();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

        mDeviceAdmin = new ComponentName(this, MDeviceAdminReceiver.class);

        relative_app_setting = findViewById(R.id.relative_app_setting);

        // The isNotificationVisible flag is read from here and written by the switch listener.
        preferences = getSharedPreferences("mom", Context.MODE_PRIVATE);
        fullView = new TransparentBlockingView(this);
        fullView.initParamsAndListeners(windowManager);

        swtEnable = findViewById(R.id.enable_switch);

        // The saved state is restored before setListeners attaches the listener, so this
        // setChecked does not start the service flow. onResume then reposts the notification if
        // the switch ends up on.
        if (preferences.getBoolean("isNotificationVisible", false)) {
            swtEnable.setChecked(true);
        }

        setListeners();

        // The dialog appears on every launch while admin is inactive. OK leads to
        // checkDeviceAdminState and the explanation screen; CANCEL only closes the dialog.
        if (!mDPM.isAdminActive(mDeviceAdmin)) {
            new MaterialDialog.Builder(this)
                    .title("Administrator Access")
                    .content("This app requires administrator access to prevent uninstallation when touch lock is enabled.")
                    .positiveText("OK")
                    .negativeText("CANCEL")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            checkDeviceAdminState();
                        }
                    }).show();
        }

        //============================================================
        //Click Events are mentioned below...
        img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tappable view plays the shared push animation as touch feedback, then opens
                // its screen.
                v.startAnimation(push_animation);
                Intent intent = new Intent(StartActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        relative_app_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                Intent intent = new Intent(StartActivity.this, AppSettingsActivity.class);
                startActivity(intent);
            }
        });

        // The lookup is repeated in updateViews, which hides this button once the product is
        // owned.
        img_ad_free = findViewById(R.id.img_ad_free);
        img_ad_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(push_animation);
                // The purchase starts only from the Buy button of the confirmation dialog, not
                // from this tap.
                ConformPurchaseDialog();
            }
        });
    }

    //Add dialog to conform purchases...
    private void ConformPurchaseDialog() {
        // The rating dialog layout is reused, with its texts and button labels replaced below.
        final Dialog conform_dialog = new Dialog(this, R.style.TransparentBackground);
        conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        conform_dialog.setContentView(R.layout.dialog_rate);

        Button btn_yes = conform_dialog.findViewById(R.id.dialog_conform_btn_yes);
        Button btn_no = conform_dialog.findViewById(R.id.dialog_conform_btn_no);

        TextView txt_header = conform_dialog.findViewById(R.id.dialog_conform_txt_header);
        TextView txt_message = conform_dialog.findViewById(R.id.dialog_conform_txt_message);

        Typeface tf = Typeface.createFromAsset(getAssets(), DilipHelper.roboto_font_path);

        btn_yes.setTypeface(tf);
        btn_no.setTypeface(tf);
        txt_header.setTypeface(tf);
        txt_message.setTypeface(tf);

        txt_header.setText("Confirm Your In-App Purchase");
        txt_message.setText("With purchasing this item all ads from application will be removed.");
        btn_yes.setText("Buy");
        btn_no.setText("Cancel");

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A synchronous failure to start the purchase is only printed, and the dialog
                // closes either way. A started purchase reports back through onActivityResult and
                // the billing handler.
                try {
                    billing_process.purchase(StartActivity.this, DilipHelper.REMOVE_ADS_PRODUCT_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                conform_dialog.dismiss();
            }
        });

        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conform_dialog.dismiss();

            }
        });
        conform_dialog.show();
    }

    /**
     * All billing messages go through the helper's info toast, not through a plain Toast.
     */
    private void showToast(String message) {
        DilipClass.ShowInfoToast(this, message);
    }

    private void updateViews() {
        // Nothing happens unless the product is owned. When it is, REMOVE_ADS is saved so later
        // launches skip the token fetch, alarms and ads before billing even initializes. The
        // native area, the static area and the buy button are then hidden, each looked up afresh
        // instead of read from a field.
        if (billing_process.isPurchased(DilipHelper.REMOVE_ADS_PRODUCT_ID)) {
            FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
            rel_native_ad = findViewById(R.id.ad_layout);
            rel_native_ad.setVisibility(View.GONE);
            rel_static_ads = findViewById(R.id.static_layout);
            rel_static_ads.setVisibility(View.GONE);

            img_ad_free = findViewById(R.id.img_ad_free);
            img_ad_free.setVisibility(View.GONE);
        }
    }

    /**
     * Asks Dexter to check all three permissions in one batch.
     */
    private void PermissionDialogStart() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                    }
                }).check();
    }

    private void checkDeviceAdminState() {
        // A null policy manager counts as inactive, so the explanation screen still opens. If
        // admin is already active, nothing happens.
        boolean active = false;

        if (mDPM != null) {
            active = mDPM.isAdminActive(mDeviceAdmin);
        }

        if (!active) {
            Intent intent = new Intent(StartActivity.this, DeviceAdminAccessibilityActivity.class);
            startActivity(intent);
        }
    }

    private void setListeners() {
        // The state is saved first and then acted on. Off cancels the app's notifications, and on
        // goes through startMyService. Because setChecked(false) in onResume or onActivityResult
        // also fires this listener when the state changes, those paths clear the flag and the
        // notification too.
        swtEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (!isChecked) {
                    preferences.edit().putBoolean("isNotificationVisible", false).apply();
                    cancelAllNotifications();
                } else {
                    preferences.edit().putBoolean("isNotificationVisible", isChecked).apply();
                    startMyService();
                }
            }
        });
    }

    private void cancelAllNotifications() {
        // cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private void startMyService() {

        // From API 23 the notification needs overlay permission. Without it, AccessibilityActivity
        // opens and the switch stays on. The next onResume then posts the notification if
        // permission was granted, or turns the switch off if it was not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(StartActivity.this)) {
                Intent intent = new Intent(StartActivity.this, AccessibilityActivity.class);
                startActivity(intent);
            } else {
                showOngoingNotification();
            }
        } else {
            showOngoingNotification();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result the billing processor claims skips the superclass call, but it is still
        // compared with the request codes below.
        if (!billing_process.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OVERLAY_PERM_REQUEST) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Denial turns the switch off, and the listener then clears the saved flag and the
                // notifications. Below M the result is ignored, since no grant is needed there.
                if (Settings.canDrawOverlays(StartActivity.this)) {
                    showOngoingNotification();
                } else {
                    swtEnable.setChecked(false);
                }
            }
        } else if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {
            // Any result other than RESULT_OK only produces a warning toast; the dialog is not
            // shown again until the next launch.
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(StartActivity.this, "App might not function properly!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * This can run many times, from the switch, from onActivityResult and from every onResume
     * while enabled, so each step tolerates repetition. The receivers are reset first, creating a
     * channel with an existing id does not duplicate it, and notify with the fixed id replaces the
     * previous notification.
     */
    private void showOngoingNotification() {
        // The pair registered by an earlier call is dropped first, so only one pair is registered.
        unregisterShakeReceivers();

        IntentFilter shakeFilter = new IntentFilter();
        shakeFilter.addAction("shake.detector");
        shakeFilter.addAction("private.shake.detector");
        // The override here only logs, and it replaces the onReceive that ShakeBroadcastReceiver
        // itself declares.
        shakeBroadcastReceiver = new ShakeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("shakeBroadcastReceiver", ">>>>>> shakeBroadcastReceiver <<<<<");
            }
        };
        registerReceiver(shakeBroadcastReceiver, shakeFilter);

        // Screen on and off broadcasts reach only receivers registered at runtime, as done here
        // with registerReceiver.
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        shakeBroadcast = new ShakeBroadcast() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("shakeBroadcast", ">>>>>> shakeBroadcast <<<<<");
            }
        };
        registerReceiver(shakeBroadcast, screenStateFilter);

        //For push Notification...
        builder = new NotificationCompat.Builder(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String ongoingNotification = getString(R.string.ongoing_notification_text);
        Intent intent = new Intent(this, TouchControlService.class);

        // The fixed request code 0 plus FLAG_UPDATE_CURRENT makes each call reuse one
        // PendingIntent for the service instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setOngoing keeps the notification from being swiped away; it leaves through
        // cancelAllNotifications when the switch is turned off.
        builder.setOngoing(true)
                .setContentTitle("Touch Screen Lock Unlock")
                .setContentText(ongoingNotification)
                .setSmallIcon(R.mipmap.ongoing_notification)
                .setContentIntent(pendingIntent);


        // On Android O and later a notification without a valid channel is not shown, so the
        // channel is created and set on the builder before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel;
            channel_id = "lockNotificationChannel";
            CharSequence name = "Touch Screen Lock Unlock";
            String description = ongoingNotification;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            notificationChannel = new NotificationChannel(channel_id, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channel_id);
        }

        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    //Morning Notification...
    public void MorningTask() {
        // Schedules a daily RTC_WAKEUP broadcast to MorningReceiver, starting at the next 10:00
        // local time. For example, a call at 11:30 finds 10:00 today already past and moves the
        // first firing to 10:00 tomorrow; a call at 09:00 fires today.
        Calendar firingCal = Calendar.getInstance();
        firingCal.set(Calendar.HOUR_OF_DAY, 10);
        firingCal.set(Calendar.MINUTE, 0);
        firingCal.set(Calendar.SECOND, 0);
        firingCal.set(Calendar.MILLISECOND, 0);

        Calendar currentCal = Calendar.getInstance();
        if (currentCal.after(firingCal)) {
            firingCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        /***
         * Set Repeating every 24 hours starting from 10 AM
         */
        int requestID = 10000;
        // EveningTask uses the same request code, but the PendingIntents stay distinct because
        // their intents name different receiver classes. Rescheduling with an equal PendingIntent
        // replaces the earlier alarm rather than adding one.
        Intent intent = new Intent(this, MorningReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // From API 19 on, repeating alarms are inexact, so the system may shift each firing to
        // batch it with other alarms.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                firingCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public void EveningTask() {
        // Same scheme at 18:00 for EveningReceiver. For example, a call at 18:05 moves the first
        // firing to 18:00 the next day.
        Calendar firingCal = Calendar.getInstance();
        firingCal.set(Calendar.HOUR_OF_DAY, 18);
        firingCal.set(Calendar.MINUTE, 0);
        firingCal.set(Calendar.SECOND, 0);
        firingCal.set(Calendar.MILLISECOND, 0);

        Calendar currentCal = Calendar.getInstance();
        if (currentCal.after(firingCal)) {
            firingCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        /***
         * Set Repeating every 24 hours starting from 6 PM
         */
        int requestID = 10000;
        Intent intent = new Intent(this, EveningReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
                firingCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        // This runs after onCreate and on every return to the screen, such as coming back from
        // AccessibilityActivity, so a newly granted overlay permission takes effect here.
        super.onResume();
        try {
            swtEnable = findViewById(R.id.enable_switch);
            // The notification is reposted on every resume while the switch is on and overlay
            // permission is held, which needs no grant below M. Without the permission, the switch
            // is turned off; setChecked only fires the listener if the state actually changes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                if (swtEnable.isChecked()) {
                    showOngoingNotification();
                }
            } else {
                swtEnable.setChecked(false);
            }

            // onResume already runs on the main thread, so runOnUiThread runs AdMobConsent at
            // once, and its exceptions reach the catch below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdMobConsent();
                }
            });
        } catch (Exception e) {
            // Any failure in this method or in the ad chain is only printed, and the resume still
            // completes.
            e.printStackTrace();
        }
    }

    //Set Consent Process...
    private void AdMobConsent() {
        // With no REMOVE_ADS and a network connection, EEA users get ads only once ADS_CONSENT_SET
        // is true and are otherwise handed to the consent helper. Non-EEA users go straight to
        // AdsProcess. When offline or ad-free, both the native and the static ad areas are hidden.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (DilipClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        DilipClass.DoConsentProcess(this, start_activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
                rel_static_ads = findViewById(R.id.static_layout);
                rel_static_ads.setVisibility(View.GONE);
            }
        } else {
            HideViews();
            rel_static_ads = findViewById(R.id.static_layout);
            rel_static_ads.setVisibility(View.GONE);
        }
    }

    /**
     * The native ad loads only when GOOGLE_PLAY_STORE_USERS_ONLY is true, and the flag defaults to
     * false. Otherwise only the native area is hidden, and the static area keeps the visibility
     * the layout gives it.
     */
    private void AdsProcess() {
        //Load native ads only for Play Store users...
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadUnifiedNativeAd();
        } else {
            HideViews();
        }
    }

    /**
     * Hides only the native container; callers that also need the static area gone hide it
     * themselves.
     */
    private void HideViews() {
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadUnifiedNativeAd() {
        // Loads one native ad asynchronously for the helper's ad unit. On success the inflated
        // view is filled and placed into native_ad_layout. A failure is only logged, so the area
        // keeps whatever visibility it already had.
        AdLoader.Builder builder = new AdLoader.Builder(this, DilipHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                // Clearing first means an ad loaded on a later resume replaces the earlier ad view
                // instead of stacking beside it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                // An earlier resume may have hidden the ad area.
                findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();
        // Non-personalized ads request extras
        Bundle extras = new Bundle();
        // The npa=1 extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true;
        // otherwise a default request is sent.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The ad is stored so onPause or onDestroy can destroy it.
        unified_native_ad = nativeAd;
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        // The view held in media_view is the icon slot, ad_app_icon; the real MediaView is
        // registered separately below.
        View media_view = adView.findViewById(R.id.ad_app_icon);
        View ad_headline = adView.findViewById(R.id.ad_headline);
        View ad_body = adView.findViewById(R.id.ad_body);
        View ad_stars = adView.findViewById(R.id.ad_stars);
        View ad_price = adView.findViewById(R.id.ad_price);
        View ad_store = adView.findViewById(R.id.ad_store);
        View ad_advertiser = adView.findViewById(R.id.ad_advertiser);
        View ad_cta = adView.findViewById(R.id.ad_call_to_action);
        // Each layout view is registered with its asset slot, so the SDK knows which views show
        // the ad's content.
        adView.setIconView(media_view);
        adView.setHeadlineView(ad_headline);
        adView.setBodyView(ad_body);
        adView.setStarRatingView(ad_stars);
        adView.setPriceView(ad_price);
        adView.setStoreView(ad_store);
        adView.setAdvertiserView(ad_advertiser);
        adView.setCallToActionView(ad_cta);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        ImageView adImage = adView.findViewById(R.id.ad_image);
        // The plain image view is hidden, so images and video appear only through the MediaView.
        adImage.setVisibility(View.GONE);
        ((TextView) ad_headline).setText(nativeAd.getHeadline());
        ((TextView) ad_body).setText(nativeAd.getBody());
        ((Button) ad_cta).setText(nativeAd.getCallToAction());
        // Each optional asset is hidden when the ad does not supply it, and it is filled and shown
        // when the ad does.
        if (nativeAd.getIcon() == null) {
            media_view.setVisibility(View.GONE);
        } else {
            ((ImageView) media_view).setImageDrawable(nativeAd.getIcon().getDrawable());
            media_view.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            ad_price.setVisibility(View.INVISIBLE);
        } else {
            ad_price.setVisibility(View.VISIBLE);
            ((TextView) ad_price).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            ad_store.setVisibility(View.INVISIBLE);
        } else {
            ad_store.setVisibility(View.VISIBLE);
            ((TextView) ad_store).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            ad_stars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ad_stars).setRating(nativeAd.getStarRating().floatValue());
            ad_stars.setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            ad_advertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) ad_advertiser).setText(nativeAd.getAdvertiser());
            ad_advertiser.setVisibility(View.VISIBLE);
        }
        // These fixed settings override the checks above. Body, store and price always end up
        // GONE, while stars and advertiser end up VISIBLE, whatever the ad supplied; for example,
        // an ad with a price still shows none.
        ad_body.setVisibility(View.GONE);
        ad_stars.setVisibility(View.VISIBLE);
        ad_advertiser.setVisibility(View.VISIBLE);
        ad_store.setVisibility(View.GONE);
        ad_price.setVisibility(View.GONE);
        // setNativeAd comes last, after every asset view has been registered.
        adView.setNativeAd(nativeAd);
    }

    private void unregisterShakeReceivers() {
        // Only shakeBroadcastReceiver is tested, which relies on both receivers being registered
        // as a pair. Setting it to null makes a repeated call do nothing, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        if (shakeBroadcastReceiver != null) {
            unregisterReceiver(shakeBroadcastReceiver);
            unregisterReceiver(shakeBroadcast);
            shakeBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterShakeReceivers();
        // The handle is cleared only while it still points at this instance, so a newer instance's
        // handle survives.
        if (start_activity == this) {
            start_activity = null;
        }
        // This releases the last loaded ad, unless onPause already did.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad is destroyed each time the screen is left, and the field is cleared; the next
        // onResume may load a fresh ad through the consent chain.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
            unified_native_ad = null;
        }
    }

    //Back Press...
    @Override
    public void onBackPressed() {
        // Online users without ad removal get the library's exit screen, fed with the consent
        // flags and the native ad unit. Offline or ad-free users get the helper's exit dialog. The
        // remove-ads value passed to the exit screen is always false on that branch.
        boolean is_user_remove_ads = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!is_user_remove_ads) {
            if (DilipClass.isOnline(this)) {
                MyExitView.OpenExitScreen(
                        is_user_remove_ads,
                        FastSave.getInstance().getBoolean("EEA_USER", false),
                        FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false),
                        FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false),
                        DilipHelper.ad_mob_native_ad_id
                );
            } else {
                DilipClass.ExitDialog(this, StartActivity.start_activity);
            }
        } else {
            DilipClass.ExitDialog(this, StartActivity.start_activity);
        }
    }
}
