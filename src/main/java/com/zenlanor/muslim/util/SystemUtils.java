/*
 * Queries the device's package manager and account manager, and opens system settings.
 * isGoogleServicesInstalled builds on isPackageInstalled and getPackageInfo. It requires the
 * com.android.vending package to be installed, plus both com.google.android.gsf and
 * com.google.android.gsf.login installed as system apps.
 */
package com.zenlanor.muslim.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenlanor.muslim.MuslimApplication;

public final class SystemUtils
{
    public static boolean isPackageInstalled(String packageName)
    {
        if (TextUtils.isEmpty(packageName))
        {
            return false;
        }

        try
        {
            PackageManager pm = MuslimApplication.getInstance().getPackageManager();
            // getPackageGids throws for an unknown package, and the catch turns that into false.
            pm.getPackageGids(packageName);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static void openSettings(Context context)
    {
        try
        {
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the screen.
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
        catch (Exception e)
        {
            // Used when the general settings screen cannot be started. If this start also fails,
            // the exception reaches the caller.
            Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
        }
    }

    public static boolean isGoogleServicesInstalled(Context context)
    {
        if (!isPackageInstalled("com.android.vending"))
        {
            return false;
        }

        PackageInfo packageInfo = getPackageInfo(context, "com.google.android.gsf");
        // A package counts only when it is present and flagged as a system app. The mask keeps
        // just the FLAG_SYSTEM bit of the flags.
        boolean result = ((packageInfo != null) ? ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) : false);

        if (result)
        {
            packageInfo = getPackageInfo(context, "com.google.android.gsf.login");
            result = ((packageInfo != null) ? ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) : false);
        }

        return result;
    }

    public static String getGoogleAccountName(Context context)
    {
        try
        {
            // The first account returned is used. Any exception is swallowed and gives null, as
            // does having no account of this type.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0)
            {
                return accounts[0].name;
            }
        }
        catch (Exception e)
        {
        }

        return null;
    }

    /**
     * Returns the package info, or null if it cannot be read.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName)
    {
        PackageInfo packageInfo = null;
        if (context != null && !TextUtils.isEmpty(packageName))
        {
            try
            {
                // A null context or an empty name skips the lookup. A package that is not found
                // leaves the result null.
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            }
            catch (Exception e)
            {
            }
        }
        return packageInfo;
    }
}
