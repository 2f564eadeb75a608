package com.zenlanor.muslim.quran;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.database.QuranDatabase;
import com.zenlanor.muslim.download.DownloadFile;
import com.zenlanor.muslim.download.DownloadListener;
import com.zenlanor.muslim.download.DownloadManager;
import com.zenlanor.muslim.download.DownloadTask;
import com.zenlanor.muslim.download.DownloadTaskManager;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Translation picker. One row per code of quran_translation_values, with the flag named at the same
 * position in quran_translation_country_icon. A tap on a downloaded translation makes it the
 * current one. A tap on another downloads <code>.txt, whose lines read "sura|aya|text", and its
 * lines become the table of that name in quran_v2.db, which QuranDatabase.getVerses reads.
 */
public class QuranTextSettingActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, DownloadListener {

	static final String BASE_URL = "http://cdn.example/download/translation/";

	/** Told when the current translation changes; set by the text and audio settings screen. */
	static DataChangedListener callback;

	ArrayList<TranslationItem> entries;

	TranslationAdapter adapter;

	private ListView listView;

	private TextSettingHandler uiHandler = new TextSettingHandler(this);

	public static void setCallback(DataChangedListener listener) {
		callback = listener;
	}

	/**
	 * Drops the callback, so a destroyed settings screen is not kept or told.
	 */
	public static void clearCallback() {
		callback = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_setting);
		setTitle(R.string.setting_translation_item_title);
		initBackButton();
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();

		String[] codes = getResources().getStringArray(R.array.quran_translation_values);
		String[] flags = getResources().getStringArray(R.array.quran_translation_country_icon);
		String[] languages = getResources().getStringArray(R.array.quran_translation_languages);
		String dir = StoragePaths.getConfigDir(this);
		entries = new ArrayList<TranslationItem>();
		for (int i = 0; i < codes.length; i++) {
			TranslationItem item = new TranslationItem(this);
			item.index = i;
			item.code = codes[i];
			item.flagName = flags[i];
			item.language = languages[i];
			item.downloadUrl = BASE_URL + codes[i] + ".txt";
			item.localPath = dir + codes[i] + ".txt";
			entries.add(item);
		}

		listView = (ListView) findViewById(R.id.translation_listview);
		adapter = new TranslationAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		DownloadManager.getInstance().addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DownloadManager.getInstance().removeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TranslationItem item = entries.get(position);
		QuranPrefs prefs = QuranPrefs.getInstance(getApplicationContext());
		if (prefs.isFlag(item.code)) {
			prefs.setTranslationLanguage(item.code);
			adapter.notifyDataSetChanged();
			if (callback != null) {
				callback.onDataChanged();
			}
		} else if (item.downloadState != TranslationDownloadState.DOWNLOADING) {
			if (!NetworkUtil2.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.quran_no_network_tip_content),
						Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<DownloadFile> files = new ArrayList<DownloadFile>();
			files.add(new DownloadFile(item.code + ".txt"));
			DownloadTaskManager.getInstance().addTask(
					new DownloadTask(StoragePaths.getConfigDir(this), BASE_URL, files));
			uiHandler.obtainMessage(1, position, 0).sendToTarget();
		}
	}

	private TranslationItem findItem(String url) {
		for (TranslationItem item : entries) {
			if (item.downloadUrl.equals(url)) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void onProgressChanged(String id, int offset, int size) {
		TranslationItem item = findItem(id);
		if (item != null && size > 0) {
			uiHandler.obtainMessage(5, item.index, (int) (offset * 100L / size)).sendToTarget();
		}
	}

	@Override
	public void onCompleted(String id) {
		TranslationItem item = findItem(id);
		if (item != null) {
			uiHandler.obtainMessage(4, item.index, 0, item.localPath).sendToTarget();
		}
	}

	@Override
	public void onFailed(String id) {
		TranslationItem item = findItem(id);
		if (item != null) {
			uiHandler.obtainMessage(2, item.index, 0).sendToTarget();
		}
	}

	final void onTranslationProgressChanged(int index, int progress) {
		TranslationItem item = entries.get(index);
		item.downloadState = TranslationDownloadState.DOWNLOADING;
		item.progress = Math.min(progress, 100);
		refreshTranslationItem(index);
	}

	/**
	 * Redraws the row of the item when it is on screen.
	 */
	final void refreshTranslationItem(int index) {
		View row = listView.getChildAt(index - listView.getFirstVisiblePosition());
		if (row != null) {
			adapter.getView(index, row, listView);
		}
	}

	/**
	 * Stores the downloaded file as the translation's table off the UI thread, then reports
	 * installed (6) or failed (2).
	 */
	final void onTranslationCompleted(final String path, final int index) {
		final String code = entries.get(index).code;
		new Thread() {
			public void run() {
				boolean stored = storeTranslation(path, code);
				uiHandler.obtainMessage(stored ? 6 : 2, index, 0).sendToTarget();
			}
		}.start();
	}

	/**
	 * Replaces the table named code in quran_v2.db with the lines of the file, in one transaction.
	 * A file without any "sura|aya|text" line leaves the database as it was.
	 */
	final boolean storeTranslation(String path, String code) {
		// Puts quran_v2.db in the files folder if it is not there yet.
		QuranDatabase.getInstance();
		SQLiteDatabase db = null;
		BufferedReader reader = null;
		try {
			db = SQLiteDatabase.openDatabase(new File(getFilesDir(), "quran_v2.db").getPath(),
					null, SQLiteDatabase.OPEN_READWRITE);
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			db.beginTransaction();
			db.execSQL("DROP TABLE IF EXISTS " + code);
			db.execSQL("CREATE TABLE " + code + " (sura INTEGER, aya INTEGER, text TEXT)");
			SQLiteStatement insert = db.compileStatement("INSERT INTO " + code
					+ " (sura, aya, text) VALUES (?, ?, ?)");
			int rows = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\|", 3);
				if (parts.length == 3) {
					insert.bindLong(1, Long.parseLong(parts[0].trim()));
					insert.bindLong(2, Long.parseLong(parts[1].trim()));
					insert.bindString(3, parts[2]);
					insert.executeInsert();
					rows++;
				}
			}
			if (rows > 0) {
				db.setTransactionSuccessful();
			}
			return rows > 0;
		} catch (Exception e) {
			Logger.logDebugTag("QuranTextSettingActivity", String.valueOf(e));
			return false;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
	}
}
