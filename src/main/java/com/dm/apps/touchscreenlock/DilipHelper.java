package com.dm.apps.touchscreenlock;

/**
 * Constants the screens read: billing and ad ids, the font path and the permission screens' texts.
 */
public class DilipHelper {

    // Placeholders: this build ships no licence key or merchant id, so no purchase can be verified.
    public static String In_App_Public_Key = "PLACEHOLDER_NO_LICENSE_KEY";
    public static String MERCHANT_ID = "PLACEHOLDER_NO_MERCHANT_ID";
    public static String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    // Relative to the assets folder, as Typeface.createFromAsset expects.
    public static String roboto_font_path = "fonts/Roboto-Regular.ttf";

    // Placeholder ad unit id.
    public static String ad_mob_native_ad_id = "native-ad-unit-placeholder";

    public static String access_service_header = "Allow Display Over Other Apps";
    public static String access_service_message = "To lock the touch screen, the app draws a transparent layer over other apps. Tap Enable and allow \"Display over other apps\".";

    public static String admin_access_service_header = "Allow Administrator Access";
    public static String admin_access_service_message = "Administrator access keeps the app from being uninstalled while the touch lock is on. Tap Enable and activate it.";
}
