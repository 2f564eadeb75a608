/*
 * Shows a splash screen and moves on to the main activity once the application reports its setup
 * complete. It checks after one second and then every half second. Meanwhile a worker thread loads
 * the optional splash settings, downloads the image into the config directory if needed, and hands
 * the result to the UI thread. The UI thread then shows either the configured image with slogan,
 * logo and date, or the bundled artwork. The decoded bitmap is kept in a field so that onDestroy
 * can recycle it.
 */
package com.zenlanor.muslim;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.messagecenter.FileDownloader;
import com.zenlanor.muslim.cache.SplashImageHelper;
import com.zenlanor.muslim.cache.SplashInfo;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.File;

public class SplashActivity extends BaseActivity {

	/**
	 * Set only by showSplashImage and recycled in onDestroy.
	 */
	private Bitmap background;

	private SplashHandler handler = new SplashHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		handler.sendEmptyMessageDelayed(1, 2000);
		Logger.logDebugTag("SplashActivity", "on Create");

		// Wait until the application finished its background setup before opening the main screen
		getWindow().getDecorView().postDelayed(new Runnable() {

			public void run() {
				// Once the activity is finishing, the polling stops and the main screen is never
				// started.
				if (!SplashActivity.this.isFinishing()) {
					if (MuslimApplication.isInitialized()) {
						Intent intent = new Intent(SplashActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// The runnable reposts itself with no upper bound; it stops only when
						// initialization completes or the activity finishes.
						getWindow().getDecorView().postDelayed(this, 500);
					}

				}
			}
		}, 1000);

		// Uses a configured splash if there is one. An image already on disk is shown directly;
		// otherwise it is downloaded into the config directory. Without a config, or when the
		// download fails, the bundled artwork is used. The network work runs off the main thread
		// and the views are set back on it.
		new Thread() {
			public void run() {
				final SplashInfo splash = SplashImageHelper.getInstance(getApplicationContext())
						.loadSplash();
				if (splash != null) {
					String filename = splash.name;
					File file = new File(StoragePaths.getConfigDir(SplashActivity.this) + filename);
					// An image already on disk is reused without contacting the server.
					if (file.exists()) {
						showOnUiThread(splash);
					} else {
						FileDownloader.init(getApplicationContext());
						if (FileDownloader
								.download(splash.url, StoragePaths.getConfigDir(SplashActivity.this),
										splash.name)) {
							showOnUiThread(splash);
						} else {
							showOnUiThread(null);
						}
					}
				} else {
					showOnUiThread(null);
				}
			}
		}.start();
		handler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (background != null) {
			if (!background.isRecycled())
				background.recycle();
			background = null;
		}
	}

	/**
	 * Shows the given splash, or the bundled artwork for null, on the main thread.
	 */
	private void showOnUiThread(final SplashInfo splash) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (splash != null) {
					showSplashImage(splash);
				} else {
					showDefaultSplash();
				}
			}
		});
	}

	private void showSplashImage(SplashInfo splash) {
		String filename = splash.name;

		File file = new File(StoragePaths.getConfigDir(this) + filename);
		// The file is checked again on the UI thread; if it is gone, nothing changes and the
		// layout keeps its initial views.
		if (file.exists()) {
			ImageView bgIV = (ImageView) findViewById(R.id.splash_bg_iv);
			background = BitmapFactory.decodeFile(file.getAbsolutePath());
			// An image file that fails to decode falls back to the bundled artwork.
			if (background != null) {
				bgIV.setImageBitmap(background);

				TextView appNameTV = (TextView) findViewById(R.id.app_name_tv);
				// A slogan replaces the app-name image with text in FontManager's typeface.
				// getInstance is called before the static getTypeface.
				if (!TextUtils.isEmpty(splash.slogan)) {
					FontManager.getInstance(getApplicationContext());
					appNameTV.setTypeface(FontManager.getTypeface());
					appNameTV.setText(splash.slogan);

					if (!TextUtils.isEmpty(splash.sloganColor)) {
						// The color string must be in a form Color.parseColor accepts, such as
						// "#FFFFFF"; any other value makes it throw IllegalArgumentException.
						appNameTV.setTextColor(Color
								.parseColor(splash.sloganColor));
					}
					appNameTV.setVisibility(View.VISIBLE);
					findViewById(R.id.app_name_iv).setVisibility(View.INVISIBLE);
				}

				ImageView splashIcon = (ImageView) findViewById(R.id.splash_icon);
				// Without useLogo the icon is hidden but still takes up its layout space.
				if (splash.useLogo) {
					splashIcon.setImageResource(R.drawable.server_splash_logo);
					splashIcon.setVisibility(View.VISIBLE);
				} else {
					splashIcon.setVisibility(View.INVISIBLE);
				}

				String date = splash.dateText;
				if (!TextUtils.isEmpty(date)) {
					TextView dateText = (TextView) findViewById(R.id.splash_date_tv);
					if (!TextUtils.isEmpty(splash.dateTextColor)) {
						dateText.setTextColor(Color.parseColor(splash.dateTextColor));
					}
					dateText.setText(date);
					dateText.setVisibility(View.VISIBLE);
				}
			} else {
				showDefaultSplash();
			}
		}
	}

	/**
	 * Resets the background, the icon image, the name image and both text views, so it also
	 * replaces anything a configured splash had set on them.
	 */
	final void showDefaultSplash() {
		((ImageView) findViewById(R.id.splash_bg_iv)).setImageDrawable(this
				.getResources().getDrawable(R.drawable.splash));
		((ImageView) findViewById(R.id.splash_icon)).setImageResource(R.drawable.splash_icon);
		findViewById(R.id.app_name_iv).setVisibility(View.VISIBLE);
		findViewById(R.id.app_name_tv).setVisibility(View.GONE);
		findViewById(R.id.splash_date_tv).setVisibility(View.GONE);
	}
}
