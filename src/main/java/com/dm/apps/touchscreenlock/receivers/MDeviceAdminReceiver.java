package com.dm.apps.touchscreenlock.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * The app's device administrator. While it is active the app cannot be uninstalled.
 */
public class MDeviceAdminReceiver extends DeviceAdminReceiver {
}
