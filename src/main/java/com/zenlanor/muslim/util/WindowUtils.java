/*
 * Turns on hardware acceleration for an activity's window and reports whether a view is hardware
 * accelerated. Both methods first check the platform version.
 */
package com.zenlanor.muslim.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public final class WindowUtils
{
    public static void enableHardwareAcceleration(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static boolean isHardwareAccelerated(View view)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try
            {
                // The method is called through reflection. Versions below Honeycomb, and any
                // failure to look up or invoke the method, give false.
                return (Boolean) View.class.getMethod("isHardwareAccelerated").invoke(view);
            }
            catch (Exception e)
            {
            }
        }

        return false;
    }
}
