/*
 * Shows a full-screen setup screen that reports whether the app's accessibility service is on,
 * offers to open the system overlay-permission screen, and shows an AdMob native ad. onCreate
 * builds the UI once, while each onResume reruns the ad decision chain from stored FastSave flags.
 * That chain ends in one of three ways: hiding the ad area, starting the consent flow, or loading
 * an ad. A loaded ad is kept in unified_native_ad until onPause or onDestroy destroys it, so each
 * resume loads a fresh one. A granted overlay permission posts an ongoing notification and
 * switches the buttons to the "Next" state.
 */
package com.dm.apps.touchscreenlock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.services.TouchControlService;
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

public class AccessibilityActivity extends Activity
{
    String TAG = "AccessibilityActivity :";
    Typeface roboto_regular_font_type;
    TextView txt_header, txt_message;
    Button btn_skip, btn_enable;
    /**
     * Static reference to the live instance, set in SetView and handed to the consent process;
     * onDestroy clears it only while it still points at this instance, so a newer instance's
     * reference is not wiped.
     */
    public static Activity accessibility_activity = null;
    /**
     * Mirrors the button state: true shows only "Next", false shows "Enable" plus "Skip".
     */
    boolean accessibility_service_on_off = false;
    /**
     * Posting again with this same ID replaces the earlier notification instead of adding a second
     * one.
     */
    private int NOTIFICATION_ID = 10;
    private Notification mNotification;
    /**
     * Request code matched in onActivityResult to recognise the return from the overlay-permission
     * screen.
     */
    private int OVERLAY_PERM_REQUEST = 1000;

    UnifiedNativeAd unified_native_ad;
    AdRequest native_ad_request;
    RelativeLayout rel_native_ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView runs in SetView, otherwise
        // Android throws; hence this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_accessibility_service);
        accessibility_activity = AccessibilityActivity.this;

        roboto_regular_font_type = Typeface.createFromAsset(getAssets(),
                DilipHelper.roboto_font_path);
        txt_header = findViewById(R.id.accessibility_txt_header);
        txt_message = findViewById(R.id.accessibility_txt_message);

        txt_header.setTypeface(roboto_regular_font_type);
        txt_message.setTypeface(roboto_regular_font_type);

        txt_header.setText(DilipHelper.access_service_header);
        txt_message.setText(DilipHelper.access_service_message);

        btn_skip = findViewById(R.id.accessibility_btn_skip);
        btn_enable = findViewById(R.id.accessibility_btn_Enable);

        btn_skip.setTypeface(roboto_regular_font_type);
        btn_enable.setTypeface(roboto_regular_font_type);

        // The initial button state comes only from the accessibility setting, read once per
        // creation.
        if (AppClass.isAccessibilitySettingsOn(AccessibilityActivity.this)) {
            accessibility_service_on_off = true;
            btn_enable.setVisibility(View.GONE);
            btn_skip.setText("Next");
        } else {
            accessibility_service_on_off = false;
            btn_enable.setVisibility(View.VISIBLE);
            btn_skip.setText("Skip");
        }
        // Persists the flag as read at creation; the later change made after the overlay result is
        // not written back here.
        StoredPreferencesValue.setAccessibilityServiceOnOff(
                StoredPreferencesValue.access_service_key, accessibility_service_on_off,
                AccessibilityActivity.this);
        btn_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HomeScreen();
            }
        });
        btn_enable.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the system "draw over other apps" screen for this package; the "package:"
                // URI jumps straight to this app's entry.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERM_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OVERLAY_PERM_REQUEST)
        {
            // canDrawOverlays exists from API 23; on older versions the result is ignored and the
            // buttons keep their current state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (Settings.canDrawOverlays(this))
                {
                    showOngoingNotification();
                } else {
                    accessibility_service_on_off = false;
                    btn_enable.setVisibility(View.VISIBLE);
                    btn_skip.setText("Skip");
                }
            }
        }
    }

    /**
     * "Skip"/"Next" and the back key all just finish this activity, returning to whatever started
     * it.
     */
    private void HomeScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void showOngoingNotification() {
        String text = getString(R.string.ongoing_notification_text);
        Intent notificationIntent = new Intent(this, TouchControlService.class);
        // Tapping the notification starts TouchControlService; with FLAG_UPDATE_CURRENT and
        // request code 0, a repeat call reuses the same PendingIntent and updates its extras.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8 and later the notification appears only if a channel with this id has been
        // created; setOngoing keeps the user from swiping it away.
        mNotification =
                new NotificationCompat.Builder(this, "lockNotificationChannel")
                        .setContentTitle("Touch Screen Lock Unlock")
                        .setContentText(text)
                        .setSmallIcon(R.mipmap.ongoing_notification)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .build();

        NotificationManager mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        accessibility_service_on_off = true;
        btn_enable.setVisibility(View.GONE);
        btn_skip.setText("Next");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the overlay screen or the consent
        // dialog, so the ad decision is remade each time.
        AdMobConsent();
    }

    private void AdMobConsent()
    {
        // Checks run in order: ads removed, offline, then EEA consent. Example: REMOVE_ADS false,
        // online, EEA_USER true, ADS_CONSENT_SET false leads to the consent process and no ad on
        // this resume.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (DilipClass.isOnline(AccessibilityActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();
                    } else {
                        // Show consent dialog here
                        DilipClass.DoConsentProcess(AccessibilityActivity.this,
                                accessibility_activity);
                    }

                } else {
                    AdsProcess();
                }

            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Even after consent, an ad loads only when GOOGLE_PLAY_STORE_USERS_ONLY is stored as
        // true; otherwise the ad area is hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadUnifiedNativeAd();
        } else {
            HideViews();
        }
    }

    private void HideViews()
    {
        // Looked up here each time because SetView never assigns rel_native_ad.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);
    }

    private void LoadUnifiedNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, DilipHelper.ad_mob_native_ad_id);
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        FrameLayout frameLayout =
                                findViewById(R.id.native_ad_layout);
                        // Inflated without a parent and then added to the frame; removeAllViews
                        // first keeps ads from later resumes from stacking.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.native_ad_unified, null);
                        PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // An earlier resume may have hidden the ad area.
                        findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);
                    }
                });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure is only logged; the ad area keeps whatever visibility it had.
                Log.e("Unified Native:", "Failed to load native ad!");
            }
        }).build();

        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob network extra for non-personalized ads; the bundle is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
        {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(
                    AdMobAdapter.class, extras).build();

        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd,
                                             UnifiedNativeAdView adView) {
        // Kept in the field so onPause and onDestroy can destroy it.
        unified_native_ad = nativeAd;

        VideoController mVideoController = unified_native_ad.getVideoController();

        // The callback only delegates to the default, so video end has no extra effect.
        mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);

        View body = adView.findViewById(R.id.ad_body);
        View star = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adAction = adView.findViewById(R.id.ad_call_to_action);

        // Register view with the ad object
        adView.setIconView(adIcon);

        // Each asset view must be registered with the ad view so the SDK can attribute clicks on
        // it.
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(body);
        adView.setStarRatingView(star);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adAction);

        // media content
        MediaView nativeAdMedia = adView.findViewById(R.id.ad_media);

        adView.setMediaView(nativeAdMedia);

        ImageView nativeAdImage = adView.findViewById(R.id.ad_image);
        // The static image view is always hidden; images and video are shown through the MediaView
        // instead.
        nativeAdImage.setVisibility(View.GONE);

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adHeadline).setText(nativeAd.getHeadline());

        ((TextView) body).setText(nativeAd.getBody());

        ((Button) adAction).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.getIcon() == null)
        {
            // Missing icon uses GONE so it frees its space, while the fields below use INVISIBLE
            // and keep theirs.
            adIcon.setVisibility(View.GONE);

        } else {
            ((ImageView) adIcon).setImageDrawable(nativeAd.getIcon().getDrawable());
            adIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null)
        {
            adPrice.setVisibility(View.INVISIBLE);

        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null)
        {
            adStore.setVisibility(View.INVISIBLE);

        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null)
        {
            star.setVisibility(View.INVISIBLE);

        } else {
            ((RatingBar) star).setRating(nativeAd.getStarRating().floatValue());
            star.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null)
        {
            adAdvertiser.setVisibility(View.INVISIBLE);

        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        // These overrides run after the null checks, so body, store and price always end hidden,
        // and stars and advertiser always end visible even when their value was null.
        body.setVisibility(View.GONE);
        star.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // Called after all asset views are registered and filled, so the SDK tracks impressions
        // and clicks against the final views.
        adView.setNativeAd(nativeAd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (accessibility_activity == this) {
            accessibility_activity = null;
        }
        // Guarded because no ad exists if none was loaded, ads were hidden, or onPause destroyed it.
        if (unified_native_ad != null)
        {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Destroying instead of pausing means every onResume loads a new ad; nulling the field
        // keeps onDestroy from destroying the same ad twice.
        if (unified_native_ad != null)
        {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
            unified_native_ad = null;
        }
    }
}
