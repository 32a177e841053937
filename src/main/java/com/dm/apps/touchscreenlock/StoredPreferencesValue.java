/*
 * Static helpers that store and read single flags and one integer in the app's default shared
 * preferences. Each setter writes the value under the key the caller passes and commits it, and
 * each getter returns a fixed default when the key is absent: false for booleans, 70 for the
 * integer. The key comes from the caller, not from the method, so the method name does not decide
 * which entry is touched; callers pass the KEY_ constants. The locked flag links the lock service
 * and the boot receiver: the service sets it when locking and clears it when unlocking, and the
 * receiver reads it to decide whether to restart the lock.
 */
package com.dm.apps.touchscreenlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StoredPreferencesValue {

    public static final String PREF_NAME="StoredPreference";
    public static final String KEY_UNLOCK="isUnLock";
    public static final String KEY_LOCKED="isLocked";
    public static final String KEY_LOCK="isLock";
    public static final String KEY_VOLUME="isVolume";
    public static final String KEY_VOLUME_DOUBLE="isVolumeDouble";
    public static final String KEY_SHAKE="isShake";
    /**
     * Holds an int, not a boolean; it is written with setKeySensorValue and read with
     * getKeySensorValue.
     */
    public static final String KEY_SENSOR_PROGRESS="key";

    public static final String access_service_key = "accessibility_service";
    public static final int MODE = Context.MODE_PRIVATE;

    /**
     * commit() writes to storage synchronously and returns only afterwards, so a read made right
     * after this call, from any component in the process, sees the new value.
     */
    public static void setAccessibilityServiceOnOff(String key,boolean isAccessibility, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, isAccessibility);
        editor.commit();
    }

    /**
     * Returns false when nothing has been stored yet, for example on a fresh install.
     */
    public static boolean getAccessibilityServiceOnOff(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setKeyVolume(String key,boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getKeyVolume(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    public static void setKeyVolumeDouble(String key,boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getKeyVolumeDouble(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    public static void setKeyLock(String key,boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getKeyLock(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    public static void setKeyUnLock(String key,boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getKeyUnLock(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    /**
     * Uses putInt, so the same key must be read with getInt; reading it with getBoolean would
     * throw ClassCastException.
     */
    public static void setKeySensorValue (String key,int value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Returns 70 until a value has been saved; after setKeySensorValue(key, 40, ctx) the same call
     * returns 40.
     */
    public static int getKeySensorValue(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key,70);
    }
    public static void setKeyShake(String key,boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getKeyShake(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }
    /**
     * TouchControlService writes true here in freez and false in unlock, so the flag tells whether
     * a lock was in force.
     */
    public static void setKeyLocked(String key,boolean value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * False when no lock was ever saved, so BootReceiver only restarts the service after a lock
     * has been started and not ended.
     */
    public static boolean getKeyLocked(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

}
