/*
 * Shows wallpaper image URLs page by page and sets the chosen image as the device wallpaper.
 * onLoadMore fetches page nextPage on a worker thread, parses a JSON array of URL strings, and
 * hands the result to showPage on the UI thread. showPage either appends the URLs and advances
 * nextPage, or ends loading when a page is empty. Tapping a row stores previewUrl and shows it in
 * the preview overlay. The set button downloads that URL on another thread into WallpaperManager
 * and reports the result with a toast. Back closes the preview before leaving the activity.
 */
package com.zenlanor.muslim.wallpaper;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.bitmapfetcher.ImageFetcher;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.view.CustomeListView;
import com.zenlanor.muslim.view.LoadMoreListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists the wallpapers the server offers, one JSON page of image URLs at a time (the next page
 * loads when the list is scrolled to its end), and sets the one picked as the device wallpaper.
 */
public class WallpaperActivity extends BaseActivity implements LoadMoreListener {

	/**
	 * %d takes the page number: page 3 requests list_3.json.
	 */
	static final String LIST_URL = "http://www.app-backend.example/wallpaper/list_%d.json";

	private CustomeListView wallpaperList;
	private View previewLayout;
	private ImageView previewImage;
	private ArrayAdapter<String> adapter;
	/**
	 * Advances only when a page brings at least one URL, so a failed page is requested again with
	 * the same number on the next load.
	 */
	private int nextPage = 1;
	/**
	 * Set by a row tap and read by the set button. If nothing was picked, building the URL fails
	 * and the failure toast shows.
	 */
	String previewUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper);
		setTitle(R.string.main_wallpaper_label);
		initBackButton();
		hideRightIcon1();
		previewLayout = findViewById(R.id.wallpaper_preview_fl);
		previewImage = (ImageView) findViewById(R.id.wallpaper_preview_iv);
		wallpaperList = (CustomeListView) findViewById(R.id.wallpaper_lv);
		// Resource id 0 is passed because getView inflates its own rows.
		adapter = new ArrayAdapter<String>(this, 0, new ArrayList<String>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.wallpaper_list_item, parent, false);
				}
				// The inflated row itself is cast to ImageView, so the wallpaper_list_item
				// layout's root must be an ImageView.
				ImageFetcher.getInstance().loadImage(getItem(position), (ImageView) convertView);
				return convertView;
			}
		};
		wallpaperList.setLoadMoreListener(this);
		wallpaperList.setAdapter(adapter);
		wallpaperList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				previewUrl = (String) parent.getItemAtPosition(position);
				ImageFetcher.getInstance().loadImage(previewUrl, previewImage);
				previewLayout.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.wallpaper_set_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaper(previewUrl);
			}
		});
		// Loads the first page at once. Later pages come from the list's load-more callback.
		onLoadMore();
	}

	@Override
	public void onBackPressed() {
		if (previewLayout.getVisibility() == View.VISIBLE) {
			previewLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/** Fetches the next page; an empty, missing or unreadable page ends the list. */
	@Override
	public void onLoadMore() {
		// The URL is built before the thread starts, so a page number changed later does not
		// affect this request.
		final String url = String.format(LIST_URL, nextPage);
		// The network work runs off the main thread. The result goes back through runOnUiThread
		// because the adapter and views may only be touched there.
		new Thread() {
			public void run() {
				List<String> page = new ArrayList<String>();
				try {
					String json = NetworkUtil2.httpGet(url, 15000);
					// A null response parses as an empty array and so ends the list. A failure
					// part-way through keeps the URLs already added.
					JSONArray array = new JSONArray(json == null ? "[]" : json);
					for (int i = 0; i < array.length(); i++) {
						page.add(array.getString(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final List<String> result = page;
				runOnUiThread(new Runnable() {
					public void run() {
						showPage(result);
					}
				});
			}
		}.start();
	}

	private void showPage(List<String> page) {
		if (page.isEmpty()) {
			// no more pages: the footer stays blank and no further load starts
			findViewById(R.id.wallpaper_tip_tv).setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
			wallpaperList.startLoading();
		} else {
			// Advanced before adding so the next onLoadMore asks for the following page.
			nextPage++;
			adapter.addAll(page);
			// Lets the list ask for the next page again.
			wallpaperList.finishLoading();
		}
	}

	private void setWallpaper(final String url) {
		new Thread() {
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					// setStream reads the whole download. The stream is closed only after it
					// returns.
					WallpaperManager.getInstance(getApplicationContext()).setStream(in);
					in.close();
					conn.disconnect();
					done = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean success = done;
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), success ? R.string.wallpaper_set_done : R.string.wallpaper_set_fail, Toast.LENGTH_SHORT).show();
						if (success) {
							// On success the preview closes. On failure it stays open so the user
							// can try again.
							previewLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}
}
