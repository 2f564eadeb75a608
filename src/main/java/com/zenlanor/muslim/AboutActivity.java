/*
 * About screen: onCreate fills in the app name and a "V"-prefixed version, then sends all five
 * link rows to one onClick, which switches on the view id to check for updates, share the app,
 * open the social page, open the test group or compose a localization mail. The social page and
 * test group branches each try an app-specific target first and fall back to a plain web URL. The
 * header StickyLayout gets this activity as its Dismissible, and isSticky answers by reading that
 * layout's own sticky flag.
 */
package com.zenlanor.muslim;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.muslim.util.SystemUtils;
import com.zenlanor.muslim.util.AppUtils;
import com.zenlanor.muslim.view.StickyLayout;
import com.zenlanor.muslim.view.Dismissible;

import java.util.List;

/**
 * Shows the app name and version, and links for update, share, social page, localization mail and
 * test group. Dismissible lets the sticky header layout query isSticky.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener,
		Dismissible {

	/**
	 * Assigned in onCreate; isSticky reads it, so the header must not call back before onCreate
	 * has run.
	 */
	private StickyLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.about);

		initBackButton();
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();

		((TextView) findViewById(R.id.about_app_name))
				.setText(R.string.app_name);
		((TextView) findViewById(R.id.about_app_version)).setText("V"
				+ AppUtils.getVersionName(this));

		// Every row shares this activity as listener, and onClick tells them apart by view id.
		findViewById(R.id.about_update).setOnClickListener(this);
		findViewById(R.id.about_facebook).setOnClickListener(this);
		findViewById(R.id.about_share).setOnClickListener(this);
		findViewById(R.id.about_localization).setOnClickListener(this);
		findViewById(R.id.about_test_group).setOnClickListener(this);

		headerLayout = (StickyLayout) findViewById(R.id.about_header_ll);
		headerLayout.setHeaderRatio(0.6f);
		// Hands this activity to the header so it can ask isSticky while handling gestures.
		headerLayout.setDismissible(this);
	}

	@Override
	public void onClick(View v) {
		// Reused by the social page and test group branches; the mail branch builds its own
		// intent.
		Intent intent = null;

		switch (v.getId()) {
		case R.id.about_update:
			checkForUpdate();
			break;
		case R.id.about_share:
			shareApp();
			break;
		case R.id.about_facebook:
			// Without the app, the web URL is started directly, and a failure to start any handler
			// shows a short toast.
			boolean installed = SystemUtils
					.isPackageInstalled("com.facebook.katana");
			if (!installed) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/pages/ExamplePage/100000000000000"));
				try {
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.about_broswer_not_exist),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fb://page/100000000000000"));
				// queryIntentActivities checks that some activity accepts the deep link before
				// starting it, because startActivity would throw with no handler;
				// MATCH_DEFAULT_ONLY limits this to activities that implicit starts can reach.
				List<ResolveInfo> resolveInfoList = getPackageManager()
						.queryIntentActivities(facebookIntent,
								PackageManager.MATCH_DEFAULT_ONLY);
				if (resolveInfoList != null && resolveInfoList.size() > 0) {
					startActivity(facebookIntent);
				}else{
					// Falls back to the web URL under the same check; if neither intent resolves,
					// the tap does nothing.
					Intent urlIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.facebook.com/pages/ExamplePage/100000000000000"));
					List<ResolveInfo> urlResolveInfo = getPackageManager()
							.queryIntentActivities(urlIntent,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (urlResolveInfo != null && urlResolveInfo.size() > 0) {
						startActivity(urlIntent);
					}
				}
			}
			break;
		case R.id.about_test_group:
			 // With the app present, its gateway activity is named explicitly; if that start
			 // throws, an implicit VIEW of the same URL is tried, and every failure is swallowed
			 // without feedback.
			 boolean installedGoogle = SystemUtils.isPackageInstalled("com.google.android.apps.plus");
			 if (installedGoogle) {
				 try {
					 intent = new Intent("android.intent.action.VIEW");
					 intent.setClassName("com.google.android.apps.plus", "com.google.android.apps.plus.phone.UrlGatewayActivity");
					 intent.setData(Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000"));
					 startActivity(intent);
					} catch (Exception ex) {
						try {
							intent = new Intent("android.intent.action.VIEW");
							intent.setData(Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000"));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {

						}
					}
			 } else {
				 // Without the app, only the implicit VIEW is tried, again failing silently.
				 try {
						intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("https://plus.google.com/u/0/communities/100000000000000000000"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
				} catch (Exception e) {
				
				}
			}
			break;
		case R.id.about_localization:
			// Builds a send intent with a one-element recipient array and a subject, shown through
			// a chooser; if no activity can take it, the tap does nothing.
			Intent data = new Intent(Intent.ACTION_SEND);
			String[] mailto = { getString(R.string.feedback_gmail) };
			data.setType("plain/text");
			data.putExtra(Intent.EXTRA_EMAIL, mailto);
			data.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.localization_email_subject));
			try {
				startActivity(Intent.createChooser(data,
						getString(R.string.email_chooser_title)));
			} catch (ActivityNotFoundException e) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final boolean isSticky() {
		return headerLayout.sticky;
	}
}
