// Stand-in for Play services' GooglePlayServicesUtil: reports that Google Play services are missing.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells the status of Google Play services, here always missing, with the text, the button text and
 * the intent that offer to install them.
 */
public final class GooglePlayServicesUtil
{
  public static final int SUCCESS = 0;
  public static final int SERVICE_MISSING = 1;
  
  public static int isGooglePlayServicesAvailable(Context context)
  {
    return SERVICE_MISSING;
  }
  
  // The intent that installs Play services from the store, or null when they are present
  public static Intent b(Context context, int status)
  {
    return status == SUCCESS ? null : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms"));
  }
  
  // The message shown in place of content that needs Play services
  public static String c(Context context, int status)
  {
    return status == SUCCESS ? null : "This screen needs Google Play services, which are not installed on this device.";
  }
  
  // The text of the button that starts the intent of b
  public static String d(Context context, int status)
  {
    return status == SUCCESS ? null : "Get Google Play services";
  }
}
