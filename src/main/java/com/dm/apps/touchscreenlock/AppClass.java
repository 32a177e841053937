package com.dm.apps.touchscreenlock;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.touchscreenlock.shake.MyAccessibilityService;

/**
 * The application. FastSave is initialised here once, since the screens read FastSave.getInstance()
 * without an init of their own.
 */
public class AppClass extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(this);
    }

    /**
     * True when MyAccessibilityService is switched on: the global accessibility switch is 1 and this
     * app's "package/class" entry is in the colon-separated enabled list, matched ignoring case.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        String service = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String settingValue = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(settingValue);
            for (String enabledService : splitter) {
                if (enabledService.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }
        return false;
    }
}
