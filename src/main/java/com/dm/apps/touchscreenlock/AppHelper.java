/*
 * Holds asset paths for the Amble bold and regular font files.
 */
package com.dm.apps.touchscreenlock;

public class AppHelper
{
    public static String Amble_Bold_path = "fonts/Amble-Bold.ttf";
    public static String Amble_Regular_path = "fonts/Amble-Regular.ttf";
}
