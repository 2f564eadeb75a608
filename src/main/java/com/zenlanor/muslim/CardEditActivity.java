/*
 * Greeting card editor: onCreate looks up the chosen card image by the index from the intent,
 * picks a default text colour for that card and shows the keyboard shortly after. The colour and
 * font size buttons each build a dialog and store it in the shared dialog field, so the list item
 * listeners can dismiss it before applying the picked colour or size. Send draws the greeting text
 * onto a mutable copy of the card bitmap, empties the photo directory, saves the result as a jpg
 * and opens a share dialog with its path.
 */
package com.zenlanor.muslim;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.share.ShareDialog;
import com.zenlanor.muslim.util.StorageUtils;
import com.zenlanor.muslim.util.StoragePaths;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.view.CardEditText;
import com.zenlanor.muslim.view.AlertDialog2;
import com.zenlanor.muslim.view.AlertBuilder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class CardEditActivity extends BaseActivity implements View.OnClickListener {

	public Context context;
	/**
	 * Static, so every instance shares it; onCreate resets it to 3 (18 sp in fontSizes) each time
	 * the editor opens.
	 */
	static int fontSizeIndex;
	private int cardIndex;
	private int[] editDrawableIds;
	private ImageView cardImageView;
	CardEditText greetingEditText;
	private CardBackgroundAdapter colorAdapter;
	CardFontSizeAdapter fontSizeAdapter;

	/**
	 * Static and never changed here; with 1.0 the text lands exactly at the view's left and top in
	 * the card.
	 */
	public static double scale = 1.0;
	/**
	 * Holds whichever dialog was created last, colour or font size.
	 */
	AlertDialog2 dialog ;

	private int[] textColors;
	private int textColorResId;

	/**
	 * Nine sizes in sp, matching the nine cases the font size listener accepts.
	 */
	int[] fontSizes = { 10, 12, 14, 18, 20, 24, 28, 32, 40 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_edit);

		context = CardEditActivity.this;

		// Defaults to 0 if the extra is missing; values outside 0 to 3 make the drawable lookup
		// below throw.
		cardIndex = getIntent().getIntExtra("card_item_id", 0);
		editDrawableIds = new int[] { R.drawable.card_edit_0, R.drawable.card_edit_1, R.drawable.card_edit_2, R.drawable.card_edit_3 };
		fontSizeIndex = 3;
		textColors = new int[] { R.color.card_text_0, R.color.card_text_1, R.color.card_text_2, R.color.card_text_3, R.color.card_text_4, R.color.card_text_5,
				R.color.card_text_6, R.color.card_text_7, };

		findViewById(R.id.card_edit_title_tv).setOnClickListener(this);
		findViewById(R.id.card_edit_font_size).setOnClickListener(this);
		findViewById(R.id.card_edit_text_color).setOnClickListener(this);
		findViewById(R.id.card_edit_send).setOnClickListener(this);

		greetingEditText = (CardEditText) findViewById(R.id.card_greeting_msg_et);
		cardImageView = (ImageView) findViewById(R.id.card_edit_iv);

		cardImageView.setImageResource(editDrawableIds[cardIndex]);
		// Each card starts with its own text colour: card 0 uses colour 5, card 1 colour 6, card 2
		// colour 3 and card 3 colour 2; any other index has already thrown on the lookup above.
		switch (cardIndex) {
		case 0:
			applyTextColor(5);
			break;
		case 1:
			applyTextColor(6);
			break;
		case 2:
			applyTextColor(3);
			break;
		case 3:
			applyTextColor(2);
			break;
		default:
			applyTextColor(7);
			break;
		}
		// The keyboard request is deferred 200 ms so it comes after onResume has focused the
		// field. It runs on the Timer thread, and any exception just leaves the keyboard hidden.
		// The timer is cancelled after its one task, so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) greetingEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(greetingEditText, 0);
				} catch (Exception ex) {
				}
				timer.cancel();
			}
		}, 200);

	}

	final private AdapterView.OnItemClickListener colorClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes the picker first, then treats the grid position as an index into the eight
			// text colours.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			applyTextColor(position);
		}
	};

	final private AdapterView.OnItemClickListener fontSizeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Positions 0 to 8 become the index unchanged, and anything else falls back to 3, so
			// the lookup into fontSizes stays in range.
			switch (position) {
			case 0:
				fontSizeIndex = 0;
				break;

			case 1:
				fontSizeIndex = 1;
				break;

			case 2:
				fontSizeIndex = 2;
				break;

			case 3:
				fontSizeIndex = 3;
				break;

			case 4:
				fontSizeIndex = 4;
				break;
			case 5:
				fontSizeIndex = 5;
				break;

			case 6:
				fontSizeIndex = 6;
				break;

			case 7:
				fontSizeIndex = 7;
				break;

			case 8:
				fontSizeIndex = 8;
				break;

			default:
				fontSizeIndex = 3;
				break;
			}
			// Refreshes the list so it redraws against the new static index.
			fontSizeAdapter.notifyDataSetChanged();

			// setTextSize with a plain number uses sp, e.g. index 5 gives 24 sp.
			greetingEditText.setTextSize(fontSizes[fontSizeIndex]);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the field regains focus and a visible cursor after returning
		// from the share dialog.
		greetingEditText.requestFocus();
		greetingEditText.setCursorVisible(true);
	}

	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.card_edit_title_tv:
			finish();
			break;

		case R.id.card_edit_text_color:
			// Skips showing a dialog while the activity is finishing, since its window may already
			// be going away.
			if (!isFinishing()) {
				AlertBuilder builder = new AlertBuilder(this);
				builder.setTitle(R.string.font_color);
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.activity_card_edit_color_dlg, null);
				GridView gridView = (GridView) v.findViewById(R.id.card_edit_color_dlg);
				colorAdapter = new CardBackgroundAdapter(this);
				gridView.setAdapter(colorAdapter);

				gridView.setOnItemClickListener(colorClickListener);

				builder.setCustomView(v);
				builder.setCancelable(true);
				builder.setButton1TextColors(getResources().getColorStateList(R.color.dialog_gray_btn_text_selector));
				// The button is labelled cancel and its listener does nothing itself.
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				// Stored so colorClickListener can dismiss it after a pick.
				dialog = builder.create();
				dialog.show();
			}
			break;

		case R.id.card_edit_font_size:
			if (!isFinishing()) {
				AlertBuilder builder = new AlertBuilder(this);
				builder.setTitle(R.string.font_size);
				LayoutInflater inflater = LayoutInflater.from(this);
				View v = inflater.inflate(R.layout.settings_pray_listview, null);
				ListView lvFontSize = (ListView) v.findViewById(R.id.lv_settings_pray);
				fontSizeAdapter = new CardFontSizeAdapter(this);
				lvFontSize.setAdapter(fontSizeAdapter);
				lvFontSize.setOnItemClickListener(fontSizeClickListener);

				builder.setCustomView(v);
				builder.setCancelable(true);
				builder.setButton1TextColors(getResources().getColorStateList(R.color.dialog_gray_btn_text_selector));
				builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dialog = builder.create();
				dialog.show();
			}
			break;

		case R.id.card_edit_send:
			CharSequence greetingText = greetingEditText.getText();
			boolean isSaved = false;
			// With empty text nothing is drawn or saved, but the share dialog is still opened with
			// the newly made path.
			if (!TextUtils.isEmpty(greetingText)) {
				isSaved = true;
			}
			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_send", null, 1);
			Bitmap bitmap = null;
			Bitmap cardBitmap = null;
			// The name comes from the current time in milliseconds, so two sends in different
			// milliseconds get different names.
			String curCardName = "card" + System.currentTimeMillis();
			try {
				String curCardPath = StorageUtils.getPhotoDir() + File.separator + curCardName + ".jpg";
				// get the original card bitmap
				cardBitmap = BitmapFactory.decodeResource(getResources(), editDrawableIds[cardIndex]);
				// decodeResource gives an immutable bitmap, and a Canvas needs a mutable one, so
				// it is copied as ARGB_8888 before drawing.
				cardBitmap = cardBitmap.copy(Bitmap.Config.ARGB_8888, true);

				if (isSaved) {
					Canvas cardCanvas = new Canvas(cardBitmap);

					// set cursor invisible
					greetingEditText.setCursorVisible(false);
					// set cache quality
					greetingEditText.setDrawingCacheEnabled(true);
					greetingEditText.setDrawingCacheQuality(CardEditText.DRAWING_CACHE_QUALITY_HIGH);
					// set background color transparent
					greetingEditText.setBackgroundColor(getResources().getColor(R.color.transparent_color));
					// May return null, e.g. if the view has not been laid out; the draw below is
					// then skipped.
					bitmap = greetingEditText.getDrawingCache();

					Matrix matrix = new Matrix();
					Rect rect = new Rect(greetingEditText.getLeft(), greetingEditText.getTop(), greetingEditText.getRight(), greetingEditText.getBottom());
					// The translation is divided by scale because the later scale multiplies it
					// again: with scale 2 and left 40, the shift is 20 and then 40, and the text
					// bitmap is drawn twice as large.
					matrix.postTranslate((float) (rect.left / scale), (float) (rect.top / scale));
					matrix.postScale((float) scale, (float) scale);
					if (bitmap != null) {
						cardCanvas.drawBitmap(bitmap, matrix, null);
					}
					// save to the photo directory
					if (cardBitmap != null && StoragePaths.isStorageAvailable()) {
						// first delete the legacy
						File legacy = new File(StorageUtils.getPhotoDir());
						if (legacy.exists()) {
							File[] files = legacy.listFiles();
							for (File f : files) {
								f.delete();
							}
						}
						StorageUtils.saveBitmap(StorageUtils.getPhotoDir(), curCardName, cardBitmap, ".jpg");
					}
				}

				ShareDialog shareDialog = new ShareDialog(this);
				shareDialog.showImageShare(curCardPath, cardIndex);

				// Turned off again so a later send captures the current text rather than a stale
				// cache.
				greetingEditText.setDrawingCacheEnabled(false);

			} catch (Exception e) {
				// A failure while composing, saving or sharing is logged and shown; the editor stays
				// open with the greeting, and its drawing cache off so that a later send draws it anew.
				greetingEditText.setDrawingCacheEnabled(false);
				Logger.logInfo(e.toString());
				Toast.makeText(this, R.string.card_send_fail, Toast.LENGTH_SHORT).show();
			} finally {
				// Both bitmaps are recycled whether or not the send failed; the share dialog got
				// only the file path.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (cardBitmap != null && !cardBitmap.isRecycled()) {
					cardBitmap.recycle();
				}
			}
			break;
		}
	}

	final void applyTextColor(int index) {
		// index must be 0 to 7; the hint takes the same colour so it stays readable on the card.
		textColorResId = textColors[index];
		greetingEditText.setTextColor(getResources().getColor(textColorResId));
		greetingEditText.setHintTextColor(getResources().getColor(textColorResId));
	}

}
