/*
 * Opens the app's share dialog and lists the activities that can receive a PNG image share.
 */
package com.zenlanor.muslim.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zenlanor.muslim.share.ShareDialog;

import java.util.List;

public final class ShareUtil {
	
	public static void share(Context context,String subject, String title,String text,int signType) {
		
		new ShareDialog(context).showShare(subject,title,text,signType);

	}
	
	public static List<ResolveInfo> queryShareTargets(Context context) {

		// setType returns the same intent, so a single ACTION_SEND intent with the default
		// category and the image/png type is queried, with no lookup flags.
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
		final Intent pictureShareIntent = shareIntent.setType("image/png");

        PackageManager pm = context.getPackageManager();
        return pm.queryIntentActivities(pictureShareIntent, 0);
    
	}
}
