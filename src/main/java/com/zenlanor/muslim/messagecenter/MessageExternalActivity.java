/*
 * Shows a web page in a WebView, loading the launching intent's data URI when the intent's id
 * extra is 0. Navigation goes through the WebViewClient, which keeps http, https and about links
 * in the view and hands other schemes to an app chooser, while page titles replace the bar title.
 * onCreate wires both clients before calling onNewIntent, so the first load already uses them.
 */
package com.zenlanor.muslim.messagecenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageExternalActivity extends BaseActivity implements DownloadListener {

	private WebView webView;
	private WebSettings webSettings;
	private int currentId = 0;
	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			setTitle(R.string.message_external_title);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			setTitle(view.getTitle());
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true tells the WebView this URL was handled here; false lets the WebView
			// load it itself.
			boolean handled = false;
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (!TextUtils.isEmpty(scheme)) {
				if (scheme.equalsIgnoreCase("about")
						|| scheme.equalsIgnoreCase("http")
						|| scheme.equalsIgnoreCase("https")) {
					view.loadUrl(url);
				} else {
					Intent intent = new Intent();
					try {
						// intent: URIs are parsed into a full Intent and then limited to browsable
						// targets by clearing any explicit component and selector.
						if (scheme.equalsIgnoreCase("intent")) {
							intent = Intent.parseUri(url,
									Intent.URI_INTENT_SCHEME);
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
						} else {
							intent.setData(uri);
							// Other schemes become an intent with the link as data; for example
							// tel:123 opens the dialer through ACTION_DIAL, and mailto: uses
							// ACTION_SENDTO.
							if (scheme.equalsIgnoreCase("market")
									|| scheme.equalsIgnoreCase("geo")) {
								intent.setAction(Intent.ACTION_VIEW);
							} else if (scheme.equalsIgnoreCase("tel")) {
								intent.setAction(Intent.ACTION_DIAL);
							} else if (scheme.equalsIgnoreCase("sms")
									|| scheme.equalsIgnoreCase("smsto")
									|| scheme.equalsIgnoreCase("mailto")) {
								intent.setAction(Intent.ACTION_SENDTO);
							} else {
								intent = null;
							}
						}
						startActivity(Intent.createChooser(intent,
								getString(R.string.app_name)));
					} catch (Exception e) {
						return handled;
					}
				}
				handled = true;
			}
			return handled;
		}
	};

	WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public final void onReceivedTitle(WebView view, String title) {
			setTitle(title);
		}
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Logger.logDebugTag("MessageExternalActivity", message);
		}
	};

	Object jsBridge = new Object() {
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_message);
		setTitle(R.string.main_quran_label);
		
		initBackButton();
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();
		
		webView = (WebView) findViewById(R.id.content);
		webView.setDownloadListener(this);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		
		webSettings = webView.getSettings();
		// A cached copy is used whenever one exists, even if stale, and the network is used only
		// on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsBridge, "ijinshan");
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only an id of 0 loads the intent's data URI; other ids are just stored in currentId.
		int id = intent.getIntExtra("id", 0);
		if (id == 0) {
			Uri dataUri = intent.getData();
			webView.loadUrl(dataUri.toString());
		}
		currentId = id;
	}
	
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
		String mFileName = null;

		if (!TextUtils.isEmpty(contentDisposition)) {
			// Takes the name after filename=, with an optional matching quote: attachment;
			// filename="a.pdf" gives a.pdf, while a quoted name that contains spaces does not
			// match.
			Pattern p = Pattern.compile("filename\\s*=\\s*([\"']?)([^\\s\"']+)\\1");   
			Matcher m = p.matcher(contentDisposition);
			if (m.find())
				mFileName = m.group(2);
		} else {
			// Without a Content-Disposition header, the last path segment is used, so a URL ending
			// in /dl/b.zip gives b.zip.
			Uri contentUrl = Uri.parse(url);
			mFileName = contentUrl.getLastPathSegment();
		}

		if (TextUtils.isEmpty(mFileName)) 
			 return;
	}
	
}
