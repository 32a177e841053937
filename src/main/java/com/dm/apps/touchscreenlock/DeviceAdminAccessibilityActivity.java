/*
 * Shows a full-screen prompt that asks the user to grant the app device-admin rights, with a
 * native ad placed below it. SetView checks whether the accessibility service is on, stores that
 * state in preferences and uses it to choose which buttons show. The enable button opens the
 * system device-admin dialog, and onActivityResult re-reads the admin status to update the same
 * buttons. Each onResume runs the ad consent flags: the ad area is hidden for ad-free, offline or
 * non-Play users, EEA users without consent go to the consent flow, and all others load an ad. The
 * loaded ad is kept in unified_native_ad so that onPause and onDestroy can release it.
 */
package com.dm.apps.touchscreenlock;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.widget.Toast;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.receivers.MDeviceAdminReceiver;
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

public class DeviceAdminAccessibilityActivity extends Activity {

    /**
     * Static handle to the live instance, which is passed to the consent flow. onDestroy clears it
     * only if it still points at this instance, so a reference held by a newer instance is kept.
     */
    public static Activity device_admin_activity;
    private ComponentName mDeviceAdmin;
    private DevicePolicyManager mDPM;
    /**
     * Matched in onActivityResult to tell the device-admin dialog's result apart from any other
     * result.
     */
    private static final int REQUEST_CODE_ENABLE_ADMIN = 2000;

    Typeface roboto_regular_font_type;

    TextView txt_header, txt_message;
    Button btn_enable, btn_skip;
    /**
     * True when Enable is hidden and Skip reads "Next". It is set from the accessibility check at
     * startup and from the admin status after the dialog returns.
     */
    boolean accessibility_service_on_off = false;

    String TAG = "AccessibilityActivity :";

    AdRequest native_ad_request;
    RelativeLayout rel_native_ad;
    UnifiedNativeAd unified_native_ad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both window changes must come before super.onCreate and setContentView, because
        // requesting a window feature after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        SetView();

    }


    private void SetView() {

        setContentView(R.layout.activity_admin_accessibility_service);

        // Assigned here, after the layout is set, so the static handle points at an instance whose
        // views exist.
        device_admin_activity = this;

        mDeviceAdmin = new ComponentName(this, MDeviceAdminReceiver.class);
        mDPM = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);


        roboto_regular_font_type = Typeface.createFromAsset(getAssets(), DilipHelper.roboto_font_path);

        txt_header = findViewById(R.id.accessibility_txt_header);
        txt_message = findViewById(R.id.accessibility_txt_message);

        txt_header.setTypeface(roboto_regular_font_type);
        txt_message.setTypeface(roboto_regular_font_type);

        txt_header.setText(DilipHelper.admin_access_service_header);
        txt_message.setText(DilipHelper.admin_access_service_message);

        btn_skip = findViewById(R.id.accessibility_btn_skip);
        btn_enable = findViewById(R.id.accessibility_btn_Enable);

        btn_skip.setTypeface(roboto_regular_font_type);
        btn_enable.setTypeface(roboto_regular_font_type);

        // For example, if the service is already on, this is true: Enable is hidden and Skip is
        // relabelled "Next", so the button text is the only sign that the step is done.
        if (AppClass.isAccessibilitySettingsOn(DeviceAdminAccessibilityActivity.this) == true) {
            accessibility_service_on_off = true;
            btn_enable.setVisibility(View.GONE);
            btn_skip.setText("Next");
        } else {
            accessibility_service_on_off = false;
            btn_enable.setVisibility(View.VISIBLE);
            btn_skip.setText("Skip");
        }

        // Stores only the startup state. Later changes made in onActivityResult touch just the
        // field and the views.
        StoredPreferencesValue.setAccessibilityServiceOnOff(StoredPreferencesValue.access_service_key, accessibility_service_on_off, this);

        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip and Next both only finish this screen.
                HomeScreen();
            }
        });

        btn_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_description));
                // The result comes back to onActivityResult with REQUEST_CODE_ENABLE_ADMIN whether
                // the user accepts or cancels. There, the admin status is read from the policy
                // manager rather than from resultCode.
                startActivityForResult(intent, REQUEST_CODE_ENABLE_ADMIN);

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_ENABLE_ADMIN) {

            // If getSystemService gave null, the buttons keep their current state.
            if (mDPM != null) {

                // When the admin is active, Enable is hidden and Skip becomes "Next". Otherwise
                // Enable stays available for another try.
                if (mDPM.isAdminActive(mDeviceAdmin)) {

                    Toast.makeText(this, "App might not function properly!", Toast.LENGTH_LONG).show();

                    accessibility_service_on_off = true;
                    btn_enable.setVisibility(View.GONE);
                    btn_skip.setText("Next");

                } else {

                    accessibility_service_on_off = false;
                    btn_enable.setVisibility(View.VISIBLE);
                    btn_skip.setText("Skip");
                }
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the admin dialog or the consent flow checks the
        // flags again and may request a new ad; onPause has already destroyed the previous one.
        AdMobConsent();

    }

    private void AdMobConsent() {

        // Missing flags read as false, so a fresh install counts as ads allowed, not EEA, no
        // consent recorded and not Play-only.
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {

            if (DilipClass.isOnline(DeviceAdminAccessibilityActivity.this) == true) {

                // An EEA user without ADS_CONSENT_SET is sent to the consent flow and no ad loads
                // on this resume. The ad area's visibility is left as it was.
                if (FastSave.getInstance().getBoolean("EEA_USER", false) == true) {

                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false) == true) {

                        AdsProcess();

                    }else{
                        DilipClass.DoConsentProcess(DeviceAdminAccessibilityActivity.this, device_admin_activity);
                    }

                } else {

                    AdsProcess();

                }

            }else{
                HideViews();
            }

        } else {

            HideViews();

        }

    }


    private void AdsProcess(){
        // Because this flag defaults to false, the ad area is hidden unless the flag was stored as
        // true.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false) == true) {

            LoadUnifiedNativeAd();

        }else{
            HideViews();
        }
    }




    private void HideViews() {

        // Looked up on each call because HideViews can run on any resume, not only the first.
        rel_native_ad = findViewById(R.id.ad_layout);
        rel_native_ad.setVisibility(View.GONE);

    }


    private void LoadUnifiedNativeAd() {
        // The loaded-ad listener runs after a successful load. The builder gets its options and
        // failure listener before build is called.
        AdLoader.Builder builder = new AdLoader.Builder(this, DilipHelper.ad_mob_native_ad_id);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);

                        // The view is filled before it is attached, and removeAllViews drops any
                        // ad from an earlier resume, so only one ad is shown.
                        PopulateUnifiedNativeAdView(unifiedNativeAd, adView);

                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                        // An earlier resume may have hidden the ad area.
                        findViewById(R.id.ad_layout).setVisibility(View.VISIBLE);

                    }

                });

        // Set ad listener and options here
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        // Video ads start muted.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // A failure is only logged, and the ad area keeps whatever visibility it already
                // had.
                Log.e("Unified Native:", "Failed to load native ad!");
            }

        }).build();

        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob network extra that asks for non-personalized ads. It is
        // attached only when SHOW_NON_PERSONALIZE_ADS is true.
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false) == true) {
            native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(native_ad_request);
    }


    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Kept so that onPause and onDestroy can destroy it. A later load replaces this reference.
        unified_native_ad = nativeAd;

        VideoController vc = nativeAd.getVideoController();

        // The end-of-video callback only runs the default behaviour.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {

                super.onVideoEnd();

            }
        });

        View appIconView = adView.findViewById(R.id.ad_app_icon);
        View headView = adView.findViewById(R.id.ad_headline);
        View bodyView = adView.findViewById(R.id.ad_body);
        View ratingview = adView.findViewById(R.id.ad_stars);
        View priceView = adView.findViewById(R.id.ad_price);
        View storeView = adView.findViewById(R.id.ad_store);
        View advertiserView = adView.findViewById(R.id.ad_advertiser);
        View callToActionView = adView.findViewById(R.id.ad_call_to_action);

        // Registering each asset view lets the SDK track clicks and impressions on those views.
        adView.setIconView(appIconView);
        adView.setHeadlineView(headView);
        adView.setBodyView(bodyView);
        adView.setStarRatingView(ratingview);
        adView.setPriceView(priceView);
        adView.setStoreView(storeView);
        adView.setAdvertiserView(advertiserView);
        adView.setCallToActionView(callToActionView);

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        // The media view shows the main asset, so the separate image view is hidden.
        adView.findViewById(R.id.ad_image).setVisibility(View.GONE);


        ((TextView) headView).setText(nativeAd.getHeadline());
        ((TextView) bodyView).setText(nativeAd.getBody());
        ((Button) callToActionView).setText(nativeAd.getCallToAction());

        // Any optional asset may be null. A missing icon is collapsed with GONE, while missing
        // price, store, rating or advertiser views keep their space with INVISIBLE.
        if (nativeAd.getIcon() == null) {
            appIconView.setVisibility(View.GONE);
        } else {
            ((ImageView) appIconView).setImageDrawable(nativeAd.getIcon().getDrawable());
            appIconView.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            ((TextView) priceView).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            storeView.setVisibility(View.INVISIBLE);
        } else {
            storeView.setVisibility(View.VISIBLE);
            ((TextView) storeView).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            ratingview.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) ratingview).setRating(nativeAd.getStarRating().floatValue());
            ratingview.setVisibility(View.VISIBLE);
        }


        if (nativeAd.getAdvertiser() == null) {
            advertiserView.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) advertiserView).setText(nativeAd.getAdvertiser());
            advertiserView.setVisibility(View.VISIBLE);
        }

        // These fixed settings override the per-asset choices above. Body, store and price are
        // always collapsed, and rating and advertiser are always shown, even when their asset was
        // null.
        bodyView.setVisibility(View.GONE);
        ratingview.setVisibility(View.VISIBLE);
        advertiserView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        priceView.setVisibility(View.GONE);
        // Called last so the SDK binds to the fully filled and registered view.
        adView.setNativeAd(nativeAd);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (device_admin_activity == this) {
            device_admin_activity = null;
        }

        // Null until an ad has been loaded, and again once onPause has destroyed it.
        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (unified_native_ad != null) {

            Log.e("Pause :", "Native Ad paused...");
            // Destroying the ad on pause means it lives only from one resume to the next pause,
            // and onResume loads a new one. Setting the field to null keeps onDestroy from
            // destroying it a second time.
            unified_native_ad.destroy();
            unified_native_ad = null;

        }

    }


    private void HomeScreen() {
        // Nothing else is started here, so leaving this screen returns to whatever is under it in
        // the task.
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back behaves exactly like Skip.
        finish();

    }

}
