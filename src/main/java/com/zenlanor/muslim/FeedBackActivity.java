/*
 * Collects a feedback message and an optional reply email, validates them, and posts them with
 * device details to a backend on a background thread, then closes. onCreate wires up the views:
 * submit is enabled only while the message is non-empty, and the keyboard is raised after a short
 * delay. The on-screen bounds of both inputs are measured once after layout, so a touch outside
 * them can hide the keyboard. onClick checks in order the empty message, its length, the email
 * pattern and connectivity. It returns with a toast at the first failure, so nothing is sent
 * unless every check passes.
 */
package com.zenlanor.muslim;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.crash.HttpUtils;
import com.zenlanor.muslim.util.AppUtils;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.PrefsStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	EditText contentEditText;
	EditText emailEditText;
	Button submitButton;
	InputMethodManager inputMethodManager;
	/**
	 * Bounds of the message field, shifted down by the top of the visible window frame. It stays
	 * null until the first layout pass, and until then outside touches do nothing.
	 */
	Rect contentRect;
	Rect emailRect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initBackButton();
		setTitle(R.string.feedback);
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();
		submitButton = (Button) findViewById(R.id.feedback_submit_btn);
		submitButton.setOnClickListener(this);
		contentEditText = (EditText) findViewById(R.id.feedback_content_et);
		emailEditText = (EditText) findViewById(R.id.feedback_email_et);
		contentEditText.setFocusable(true);
		contentEditText.requestFocus();
		contentEditText.setFocusableInTouchMode(true);
		inputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Show the soft keyboard shortly after the screen opens
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					InputMethodManager inputMethodManager = (InputMethodManager) contentEditText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(contentEditText, 0);
				} catch (Exception e) {
				}

			}
		}, 300);

		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a truly empty field disables submit; a single space still enables it, which
				// is why onClick also checks the trimmed text.
				if (TextUtils.isEmpty(s)) {
					submitButton.setEnabled(false);
				} else {
					submitButton.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		contentEditText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect localRect = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(localRect);
						// Top and bottom are shifted by localRect.top, while left and right are
						// the view's own offsets within its parent.
						contentRect = new Rect(contentEditText.getLeft(),
								contentEditText.getTop() + localRect.top,
								contentEditText.getRight(),
								contentEditText.getBottom() + localRect.top);
						// The listener removes itself, so the bounds come from the first layout
						// only and are never refreshed.
						contentEditText.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		emailEditText.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect localRect = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(localRect);
						emailRect = new Rect(emailEditText.getLeft(),
								emailEditText.getTop() + localRect.top,
								emailEditText.getRight(),
								emailEditText.getBottom() + localRect.top);
						emailEditText.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});

		// Hide the keyboard when the user touches outside the input fields
		getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (contentRect != null) {
						if (!contentRect.contains((int) event.getX(),
								(int) event.getY())) {
							inputMethodManager.hideSoftInputFromWindow(
									getWindow().getDecorView()
											.getWindowToken(), 0);
						}
					}

					if (emailRect != null) {
						if (!emailRect.contains((int) event.getX(),
								(int) event.getY())) {
							inputMethodManager.hideSoftInputFromWindow(
									getWindow().getDecorView()
											.getWindowToken(), 0);
						}
					}

				}
				// Returning false leaves the touch event free for other handlers.
				return false;
			}
		});
		AnalyticsTracker.getInstance().getTracker()
				.sendEvent("ui_action", "set_feedback", null, 1);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_submit_btn: {
			final HashMap<String, String> map = new HashMap<String, String>();

			String content = null;
			if (contentEditText.getText() != null) {
				content = contentEditText.getText().toString();

			}

			// Whitespace-only text such as "   " trims to length 0 and is rejected like an empty
			// field. The 500 limit also applies after trimming, so 500 characters with spaces
			// around them pass, while 501 visible characters fail.
			if (TextUtils.isEmpty(content)
					|| (!TextUtils.isEmpty(content) && content.trim().length() == 0)) {
				Toast.makeText(this, getString(R.string.feedback_can_not_be_empty),
						Toast.LENGTH_LONG).show();
				return;
			} else if (!TextUtils.isEmpty(content) && content.trim().length() > 500) {
				Toast.makeText(this, getString(R.string.content_not_more_500),
						Toast.LENGTH_LONG).show();
				return;
			}

			String email = null;
			if (emailEditText.getText() != null)
				email = emailEditText.getText().toString();
			if (!TextUtils.isEmpty(email)) {
				Pattern pattern = Pattern
						.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				Matcher matcher = pattern.matcher(email);
				if (matcher.matches()) {
					map.put("email", email);
				} else {
					Toast.makeText(this, getString(R.string.email_format_incorrect),
							Toast.LENGTH_LONG).show();
					return;
				}
			}

			// Connectivity is checked only after validation, so format errors are reported even
			// when offline.
			if (!NetworkUtil2.isNetworkConnected(this)) {
				Toast.makeText(this, this.getString(R.string.net_err),
						Toast.LENGTH_LONG).show();
				return;
			}

			// The message gets the "muslim:" prefix and has literal script tags removed; all other
			// text is sent as typed.
			map.put("message", "muslim:"
					+ content.replaceAll("<script>", "").replaceAll(
							"</script>", ""));
			map.put("hardcode", Settings.Secure.getString(
					getApplicationContext().getContentResolver(),
					Settings.Secure.ANDROID_ID));

			// A random UUID is created on the first submission and stored, so later submissions
			// from this install reuse it.
			String uuid = PrefsStore.getUuid();
			if (TextUtils.isEmpty(uuid)) {
				uuid = UUID.randomUUID().toString();
				PrefsStore.setUuid(uuid);
			}
			map.put("uuid", uuid);
			map.put("phone_app_id", "15");
			map.put("channel", "" + ManifestUtil.getChannelID(getApplicationContext()));
			// The value stays the literal string "null" whether the Wi-Fi service, the connection
			// info or the address itself is missing.
			String macAddress = "null";
			WifiManager wifi = (WifiManager) this.getSystemService(WIFI_SERVICE);
			if (wifi == null) {
				macAddress = "null";
			} else {
				WifiInfo info = wifi.getConnectionInfo();
				info = wifi.getConnectionInfo();
				if (info == null) {
					macAddress = "null";
				} else {
					macAddress = info.getMacAddress();
					if (macAddress == null)
						macAddress = "null";
				}
			}
			map.put("mac_addr", macAddress);
			map.put("release", Build.VERSION.RELEASE);
			map.put("version", AppUtils.getVersionName(this));
			map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
			map.put("region", Locale.getDefault().getLanguage());
			map.put("pkg_name", "com.zenlanor.muslim");
			map.put("model", Build.BRAND + ":" + Build.MODEL);
			// The post runs on a plain thread and its failure is only printed. The activity thanks
			// the user and finishes without waiting for it.
			new Thread() {
				public void run() {
					try {
						HttpUtils
								.post("http://www.app-backend.example/passport/feedback.action",
										map);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

			inputMethodManager.hideSoftInputFromWindow(getWindow()
					.getDecorView().getWindowToken(), 0);
			Toast.makeText(this, getString(R.string.thanks_for_feedback),
					Toast.LENGTH_LONG).show();
			this.finish();
		}
			break;

		default:
			break;
		}

	}
}
