/*
 * Shows Quran text and audio preferences from QuranPrefs and edits them, either by toggling a row
 * in place or through choice dialogs built from one shared layout. Each dialog opener inflates
 * dialog_setting_choice, hides the rows it does not need, labels the rest from a string array and
 * ticks the current value. It then records which setting the dialog belongs to in
 * pendingChoiceType or playMode. The two row listeners read that field to pick the preference a
 * tapped row writes. After the write, refreshTextLabels or updateChoiceState redraws the summary
 * labels. The language flag is redrawn on resume and through onDataChanged.
 */
package com.zenlanor.muslim.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.prefs.QuranPrefs;
import com.zenlanor.muslim.quran.ArabicTextSettingActivity;
import com.zenlanor.muslim.quran.DataChangedListener;
import com.zenlanor.muslim.quran.QuranTextSettingActivity;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

/**
 * Settings screen for Quran text and audio. It registers itself with QuranTextSettingActivity as
 * its DataChangedListener, so onDataChanged can refresh the language flag.
 */
public class QuranTextAudioSettingActivity extends BaseActivity implements View.OnClickListener,
		DataChangedListener {

	/**
	 * Summary labels on the main screen, filled from QuranPrefs in onCreate, refreshTextLabels and
	 * updateChoiceState.
	 */
	private TextView arabicTextStyleTv;
	private TextView quranTextSizeTv;
	private TextView audioPlayRuleTv;
	private TextView audioRepeatRuleTv;
	/**
	 * Shows the country flag of the chosen translation language, or ic_global when no flag can be
	 * resolved.
	 */
	private ImageView quranLanguageCountryIv;

	/**
	 * Content view of the open audio choice dialog. Only the play and repeat openers set it, and
	 * updateChoiceState uses it to move the tick to the newly saved value. The cancel buttons of
	 * those dialogs reset it to null.
	 */
	View choiceView;
	/**
	 * One dialog reference shared by all four choice dialogs. Each opener builds a new dialog and
	 * stores it here, so a row tap dismisses the dialog it came from.
	 */
	AlertDialog2 choiceDialog;
	// 1: play cycle rule dialog, 2: repeat rule dialog
	int playMode;
	// 10: Arabic text style dialog, 11: text size dialog
	int pendingChoiceType;

	/**
	 * Row handler shared by both text dialogs. It closes the open dialog first, so any row tap
	 * ends the dialog. It then maps the tapped row to a value according to pendingChoiceType,
	 * writes it to QuranPrefs and redraws the labels. Row one means quran_simple or font size 0,
	 * and row two means quran_simple_clean or font size 1.
	 */
	private View.OnClickListener arabicTextChoiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (choiceDialog != null) {
				choiceDialog.dismiss();
				choiceDialog = null;
			}
			switch (v.getId()) {
			case R.id.setting_choice_first_rl:
				if (pendingChoiceType == 10) {
					QuranPrefs.getInstance(getApplicationContext())
							.setArabicTable("quran_simple");
				} else if (pendingChoiceType == 11) {
					QuranPrefs.getInstance(getApplicationContext()).setFontSize(
							0);
				}

				refreshTextLabels();
				break;
			case R.id.setting_choice_second_rl:
				if (pendingChoiceType == 10) {
					QuranPrefs.getInstance(getApplicationContext())
							.setArabicTable("quran_simple_clean");
				} else if (pendingChoiceType == 11) {
					QuranPrefs.getInstance(getApplicationContext()).setFontSize(
							1);
				}

				refreshTextLabels();
				break;
			// The third row is visible only in the Arabic style dialog, so it sets the table
			// without checking pendingChoiceType.
			case R.id.setting_choice_third_rl:
				QuranPrefs.getInstance(getApplicationContext())
						.setArabicTable("quran_uthmani");

				refreshTextLabels();
				break;
			case R.id.setting_choice_fourth_rl:
				QuranPrefs.getInstance(getApplicationContext())
						.setArabicTable("quran_uthmani");

				refreshTextLabels();
				break;
			}
		}
	};

	/**
	 * Row handler for the two audio dialogs. The row index becomes the stored value. It is written
	 * as the cycle when playMode is 1 and as the repeat when it is 2. Then updateChoiceState
	 * redraws the matching summary label and the dialog's ticks.
	 */
	private View.OnClickListener audioChoiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (choiceDialog != null) {
				choiceDialog.dismiss();
				choiceDialog = null;
			}
			switch (v.getId()) {
			case R.id.setting_choice_first_rl:
				if (playMode == 1) {
					QuranPrefs.getInstance(getApplicationContext())
							.setCycle(0);
				} else if (playMode == 2) {
					QuranPrefs.getInstance(getApplicationContext()).setRepeat(0);
				}
				break;
			case R.id.setting_choice_second_rl:
				if (playMode == 1) {
					QuranPrefs.getInstance(getApplicationContext())
							.setCycle(1);
				} else if (playMode == 2) {
					QuranPrefs.getInstance(getApplicationContext()).setRepeat(1);
				}
				break;
			case R.id.setting_choice_third_rl:
				if (playMode == 1) {
					QuranPrefs.getInstance(getApplicationContext())
							.setCycle(2);
				} else if (playMode == 2) {
					QuranPrefs.getInstance(getApplicationContext()).setRepeat(2);
				}
				break;
			// Only the repeat dialog shows a fourth row, so this writes repeat 3 without checking
			// playMode.
			case R.id.setting_choice_fourth_rl:
				QuranPrefs.getInstance(getApplicationContext()).setRepeat(3);
				break;
			}
			updateChoiceState();
		}
	};

	/**
	 * Reads back the value just saved for the current playMode and sets the matching summary label
	 * from the same array the dialog used. If an audio dialog view is still held, it ticks the box
	 * at that index and clears the others. The fourth box is touched only in repeat mode, because
	 * the cycle dialog hides that row. choice stays -1 when playMode is neither 1 nor 2, and then
	 * no box changes.
	 */
	private void updateChoiceState() {
		int choice = -1;
		if (playMode == 1) {
			choice = QuranPrefs.getInstance(getApplicationContext()).getCycle();
			String[] cycleRules = getResources().getStringArray(
					R.array.quran_audio_play_cycle_rule);
			TextView audioPlayRuleTv = (TextView) findViewById(R.id.audio_setting_play_rule_tv);
			// The stored cycle is used directly as an array index, so it must lie within
			// quran_audio_play_cycle_rule. For example, cycle 2 shows cycleRules[2].
			audioPlayRuleTv.setText(cycleRules[choice]);
		} else if (playMode == 2) {
			choice = QuranPrefs.getInstance(getApplicationContext())
					.getRepeat();
			String[] repeatRules = getResources().getStringArray(
					R.array.quran_audio_play_repeat_rule);
			TextView audioRepeatRuleTv = (TextView) findViewById(R.id.audio_setting_repeat_rule_tv);
			audioRepeatRuleTv.setText(repeatRules[choice]);
		}

		if (choiceView != null) {
			if (choice == 0) {
				((CheckBox) choiceView.findViewById(R.id.setting_choice_first_cb))
						.setChecked(true);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_second_cb))
						.setChecked(false);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_third_cb))
						.setChecked(false);
				if (playMode == 2) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_fourth_cb))
							.setChecked(false);
				}
			} else if (choice == 1) {
				((CheckBox) choiceView.findViewById(R.id.setting_choice_first_cb))
						.setChecked(false);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_second_cb))
						.setChecked(true);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_third_cb))
						.setChecked(false);
				if (playMode == 2) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_fourth_cb))
							.setChecked(false);
				}

			} else if (choice == 2) {
				((CheckBox) choiceView.findViewById(R.id.setting_choice_first_cb))
						.setChecked(false);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_second_cb))
						.setChecked(false);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_third_cb))
						.setChecked(true);
				if (playMode == 2) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_fourth_cb))
							.setChecked(false);
				}

			} else if (choice == 3) {
				((CheckBox) choiceView.findViewById(R.id.setting_choice_first_cb))
						.setChecked(false);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_second_cb))
						.setChecked(false);
				((CheckBox) choiceView.findViewById(R.id.setting_choice_third_cb))
						.setChecked(false);
				if (playMode == 2) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_fourth_cb))
							.setChecked(true);
				}
			}
			if (choiceDialog != null) {
				choiceDialog.dismiss();
				choiceDialog = null;
				choiceView = null;
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_audio_setting);
		// Registered before any label is drawn, so a language change made in
		// QuranTextSettingActivity reaches onDataChanged.
		QuranTextSettingActivity.setCallback(this);

		setTitle(R.string.setting_translation_item_title);
		initBackButton();
		hideRightIcon1();
		hideShareIcon();
		hideMoreIcon();

		// Every tappable row on this screen routes to onClick below, which switches on the row id.
		findViewById(R.id.arabic_text_style_rl).setOnClickListener(this);
		findViewById(R.id.arabic_text_font_rl).setOnClickListener(this);
		findViewById(R.id.quran_text_size_rl).setOnClickListener(this);
		findViewById(R.id.quran_language_layout).setOnClickListener(this);
		arabicTextStyleTv = (TextView) findViewById(R.id.arabic_text_style_tv);
		quranTextSizeTv = (TextView) findViewById(R.id.quran_text_size_tv);
		quranLanguageCountryIv = (ImageView) findViewById(R.id.quran_language_country_iv);

		findViewById(R.id.audio_setting_auto_scoll_rl).setOnClickListener(this);
		findViewById(R.id.audio_setting_screen_on_rl).setOnClickListener(this);
		findViewById(R.id.audio_setting_play_rule_ll).setOnClickListener(this);
		findViewById(R.id.audio_setting_repeate_rule_ll).setOnClickListener(
				this);
		audioPlayRuleTv = (TextView) findViewById(R.id.audio_setting_play_rule_tv);
		audioRepeatRuleTv = (TextView) findViewById(R.id.audio_setting_repeat_rule_tv);

		// Fills the Arabic style and font size labels before the audio rows are set up.
		refreshTextLabels();

		QuranPrefs prefs = QuranPrefs.getInstance(getApplicationContext());
		// The screen-on row only applies while auto scroll is on. When auto scroll is off, the row
		// is hidden and its checkbox is left unset. onClick shows the row again and syncs the
		// checkbox from prefs when auto scroll is turned back on.
		boolean isAutoScroll = prefs.isAutoScroll();
		if (isAutoScroll) {
			CheckBox screenOnCb = (CheckBox) findViewById(R.id.audio_setting_screen_on_cb);
			boolean isScreenOn = prefs.isScreenOn();
			screenOnCb.setChecked(isScreenOn);
		} else {
			findViewById(R.id.audio_setting_screen_on_rl).setVisibility(View.GONE);
		}
		CheckBox autoScrollCb = (CheckBox) findViewById(R.id.audio_setting_auto_scoll_cb);
		autoScrollCb.setChecked(isAutoScroll);

		// Cycle and repeat are stored as indexes into their label arrays. For example, repeat 3
		// shows the fourth repeat label.
		int cycle = prefs.getCycle();
		String[] cycleRules = getResources().getStringArray(
				R.array.quran_audio_play_cycle_rule);
		audioPlayRuleTv.setText(cycleRules[cycle]);

		int repeat = prefs.getRepeat();
		String[] repeatRule = getResources().getStringArray(
				R.array.quran_audio_play_repeat_rule);
		audioRepeatRuleTv.setText(repeatRule[repeat]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing here, as well as in onDataChanged, updates the flag each time the screen comes
		// back to the front, for example after the language screen opened from the language row
		// closes.
		refreshLanguageFlag();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in onCreate once this screen is destroyed.
		QuranTextSettingActivity.clearCallback();
	}

	/**
	 * Finds the stored language code's position in quran_translation_values and takes the entry at
	 * the same position in quran_translation_country_icon. That entry is a drawable name, resolved
	 * with getIdentifier, so the two arrays must stay aligned by index. For example, a language
	 * equal to the third value picks the third icon name. icon stays 0 when the language is empty,
	 * is not listed, or names a drawable that does not resolve, and then ic_global is shown.
	 */
	private void refreshLanguageFlag() {
		int icon = 0;
		String language = QuranPrefs.getInstance(getApplicationContext())
				.getTranslationLanguage();
		if (!TextUtils.isEmpty(language)) {
			String[] languageValues = getResources().getStringArray(
					R.array.quran_translation_values);
			final int N = languageValues.length;
			int index = -1;
			for (int i = 0; i < N; i++) {
				if (language.equals(languageValues[i])) {
					index = i;
					break;
				}
			}

			// index is still -1 when no value matched, which skips the icon lookup.
			if (index >= 0 && index < N) {
				String[] languageIcons = getResources().getStringArray(
						R.array.quran_translation_country_icon);
				icon = getResources().getIdentifier(languageIcons[index],
						"drawable", getPackageName());
			}
		}

		if (icon != 0) {
			quranLanguageCountryIv.setImageResource(icon);
		} else {
			quranLanguageCountryIv.setImageResource(R.drawable.ic_global);
		}
	}

	/**
	 * Maps the stored table name to its position in arabic_text_choices: quran_simple is 0,
	 * quran_simple_clean is 1 and quran_uthmani is 2. Any other name leaves index at 0, so the
	 * first label shows. The font size label is set only for sizes 0 and 1; any other value leaves
	 * the label unchanged.
	 */
	final void refreshTextLabels() {
		int index = 0;
		String arabicTable = QuranPrefs.getInstance(getApplicationContext())
				.getArabicTable();
		if (arabicTable.equals("quran_simple")) {
			index = 0;
		} else if (arabicTable.equals("quran_simple_clean")) {
			index = 1;
		} else if (arabicTable.equals("quran_uthmani")) {
			index = 2;
		}
		String[] arabicTextChoices = getResources().getStringArray(
				R.array.arabic_text_choices);
		arabicTextStyleTv.setText(arabicTextChoices[index]);

		int fontSize = QuranPrefs.getInstance(getApplicationContext())
				.getFontSize();
		String[] fontSizeTitles = getResources().getStringArray(
				R.array.quran_font_size_choices);
		if (fontSize == 0) {
			quranTextSizeTv.setText(fontSizeTitles[0]);
		} else if (fontSize == 1) {
			quranTextSizeTv.setText(fontSizeTitles[1]);
		}
	}

	@Override
	public void onClick(View v) {
		// Each dialog case checks isFinishing first, so no dialog is shown on a screen that is
		// closing.
		switch (v.getId()) {
		case R.id.quran_language_layout:
			// Opens the language picker. The new flag comes back through onDataChanged or
			// onResume.
			Intent intent = new Intent(this, QuranTextSettingActivity.class);
			startActivity(intent);

			AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "quranplay_text_setting",
					null, 1);
			break;
		// Builds the Arabic style dialog with three rows, hiding the fourth row and its separator.
		// The tick is placed by the same name-to-row mapping that refreshTextLabels uses.
		case R.id.arabic_text_style_rl:
			if (!isFinishing()) {
				AlertBuilder builder = new AlertBuilder(this);
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_setting_choice, null);
				String[] arabicTextChoices = getResources().getStringArray(
						R.array.arabic_text_choices);
				view.findViewById(R.id.setting_choice_first_rl)
						.setOnClickListener(arabicTextChoiceListener);
				view.findViewById(R.id.setting_choice_second_rl)
						.setOnClickListener(arabicTextChoiceListener);
				view.findViewById(R.id.setting_choice_third_rl)
						.setOnClickListener(arabicTextChoiceListener);
				view.findViewById(R.id.setting_choice_fourth_rl).setVisibility(
						View.GONE);
				view.findViewById(R.id.sep_line_4).setVisibility(View.GONE);

				((TextView) view.findViewById(R.id.setting_choice_first_tv))
						.setText(arabicTextChoices[0]);
				((TextView) view.findViewById(R.id.setting_choice_second_tv))
						.setText(arabicTextChoices[1]);
				((TextView) view.findViewById(R.id.setting_choice_third_tv))
						.setText(arabicTextChoices[2]);

				String arabicTable = QuranPrefs.getInstance(
						getApplicationContext()).getArabicTable();
				if (arabicTable.equals("quran_simple")) {
					((CheckBox) view.findViewById(R.id.setting_choice_first_cb))
							.setChecked(true);
				} else if (arabicTable.equals("quran_simple_clean")) {
					((CheckBox) view.findViewById(R.id.setting_choice_second_cb))
							.setChecked(true);
				} else if (arabicTable.equals("quran_uthmani")) {
					((CheckBox) view.findViewById(R.id.setting_choice_third_cb))
							.setChecked(true);
				}

				builder.setTitle(R.string.no_net_title);
				builder.setCustomView(view);
				builder.setCancelable(true);
				// Cancel dismisses and forgets the dialog without writing any preference.
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								choiceDialog = null;
							}
						});
				// choiceDialog must hold this dialog so the row listener can dismiss it.
				// pendingChoiceType is assigned after show, but still before any row tap is
				// handled, since taps are delivered later on the main thread.
				choiceDialog = builder.create();
				choiceDialog.show();
				pendingChoiceType = 10;
			}

			break;
		case R.id.arabic_text_font_rl:
			intent = new Intent(this, ArabicTextSettingActivity.class);
			startActivity(intent);
			break;

		// Same layout reduced to two rows for font sizes 0 and 1, with rows three and four and
		// both separators hidden. It shares arabicTextChoiceListener, which sees pendingChoiceType
		// 11 and writes the font size instead of the table.
		case R.id.quran_text_size_rl:
			if (!isFinishing()) {
				AlertBuilder builder = new AlertBuilder(this);
				View view = LayoutInflater.from(this).inflate(
						R.layout.dialog_setting_choice, null);
				String[] fontSizeChoices = getResources().getStringArray(
						R.array.quran_font_size_choices);
				view.findViewById(R.id.setting_choice_first_rl)
						.setOnClickListener(arabicTextChoiceListener);
				view.findViewById(R.id.setting_choice_second_rl)
						.setOnClickListener(arabicTextChoiceListener);
				view.findViewById(R.id.setting_choice_third_rl).setVisibility(
						View.GONE);
				view.findViewById(R.id.setting_choice_fourth_rl).setVisibility(
						View.GONE);
				view.findViewById(R.id.sep_line_3).setVisibility(View.GONE);
				view.findViewById(R.id.sep_line_4).setVisibility(View.GONE);

				((TextView) view.findViewById(R.id.setting_choice_first_tv))
						.setText(fontSizeChoices[0]);
				((TextView) view.findViewById(R.id.setting_choice_second_tv))
						.setText(fontSizeChoices[1]);

				int fontSize = QuranPrefs.getInstance(getApplicationContext())
						.getFontSize();
				if (fontSize == 0) {
					((CheckBox) view.findViewById(R.id.setting_choice_first_cb))
							.setChecked(true);
				} else if (fontSize == 1) {
					((CheckBox) view.findViewById(R.id.setting_choice_second_cb))
							.setChecked(true);
				}

				builder.setTitle(R.string.no_net_title);
				builder.setCustomView(view);
				builder.setCancelable(true);
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								choiceDialog = null;
							}
						});
				choiceDialog = builder.create();
				choiceDialog.show();
				pendingChoiceType = 11;
			}

			break;

		// Flips the checkbox inside the tapped row, then saves the new state. Turning auto scroll
		// on shows the screen-on row and re-reads its state from prefs, because onCreate left that
		// checkbox unset while the row was hidden.
		case R.id.audio_setting_auto_scoll_rl:
			CheckBox checkBox = (CheckBox) v
					.findViewById(R.id.audio_setting_auto_scoll_cb);
			checkBox.setChecked(!checkBox.isChecked());

			QuranPrefs.getInstance(getApplicationContext()).setAutoScroll(
					checkBox.isChecked());

			if(checkBox.isChecked()){
				findViewById(R.id.audio_setting_screen_on_rl).setVisibility(
						View.VISIBLE);
				CheckBox screenOnCb = (CheckBox) findViewById(R.id.audio_setting_screen_on_rl).findViewById(R.id.audio_setting_screen_on_cb);
				screenOnCb.setChecked(QuranPrefs.getInstance(
						getApplicationContext()).isScreenOn());
			}else{
				findViewById(R.id.audio_setting_screen_on_rl).setVisibility(
						View.GONE);
			}
			break;
		// v is the screen-on row, so its own checkbox is looked up inside it, flipped and saved.
		case R.id.audio_setting_screen_on_rl:
			CheckBox screenOnCb = (CheckBox) v
					.findViewById(R.id.audio_setting_screen_on_cb);
			screenOnCb.setChecked(!screenOnCb.isChecked());
			
			QuranPrefs.getInstance(getApplicationContext()).setScreenOn(
					screenOnCb.isChecked());
			break;
		// Unlike the text dialogs, the audio openers keep the inflated view in choiceView so
		// updateChoiceState can re-tick it after a row tap. playMode 1 marks this as the cycle
		// dialog, which has three rows for cycle values 0 to 2.
		case R.id.audio_setting_play_rule_ll:
			if (!isFinishing()) {
				choiceView = null;
				AlertBuilder builder = new AlertBuilder(this);
				choiceView = LayoutInflater.from(this).inflate(
						R.layout.dialog_setting_choice, null);
				String[] cycleRules = getResources().getStringArray(
						R.array.quran_audio_play_cycle_rule);
				choiceView.findViewById(R.id.setting_choice_first_rl)
						.setOnClickListener(audioChoiceListener);
				choiceView.findViewById(R.id.setting_choice_second_rl)
						.setOnClickListener(audioChoiceListener);
				choiceView.findViewById(R.id.setting_choice_third_rl)
						.setOnClickListener(audioChoiceListener);
				choiceView.findViewById(R.id.setting_choice_fourth_rl)
						.setVisibility(View.GONE);
				choiceView.findViewById(R.id.sep_line_4).setVisibility(
						View.GONE);

				((TextView) choiceView.findViewById(R.id.setting_choice_first_tv))
						.setText(cycleRules[0]);
				((TextView) choiceView.findViewById(R.id.setting_choice_second_tv))
						.setText(cycleRules[1]);
				((TextView) choiceView.findViewById(R.id.setting_choice_third_tv))
						.setText(cycleRules[2]);

				int cycle = QuranPrefs.getInstance(getApplicationContext())
						.getCycle();
				if (cycle == 0) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_first_cb))
							.setChecked(true);
				} else if (cycle == 1) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_second_cb))
							.setChecked(true);
				} else if (cycle == 2) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_third_cb))
							.setChecked(true);
				}

				builder.setTitle(R.string.no_net_title);
				builder.setCustomView(choiceView);
				builder.setCancelable(true);
				// Cancel also drops choiceView, so a later updateChoiceState does not touch the
				// closed dialog's boxes.
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								choiceDialog = null;
								choiceView = null;
							}
						});
				choiceDialog = builder.create();
				choiceDialog.show();
				playMode = 1;
			}

			break;
		// The repeat dialog uses all four rows, for repeat values 0 to 3, and sets playMode 2 so
		// audioChoiceListener writes the repeat.
		case R.id.audio_setting_repeate_rule_ll:
			if (!isFinishing()) {
				choiceView = null;
				AlertBuilder builder = new AlertBuilder(this);
				choiceView = LayoutInflater.from(this).inflate(
						R.layout.dialog_setting_choice, null);
				String[] repeatRules = getResources().getStringArray(
						R.array.quran_audio_play_repeat_rule);
				choiceView.findViewById(R.id.setting_choice_first_rl)
						.setOnClickListener(audioChoiceListener);
				choiceView.findViewById(R.id.setting_choice_second_rl)
						.setOnClickListener(audioChoiceListener);
				choiceView.findViewById(R.id.setting_choice_third_rl)
						.setOnClickListener(audioChoiceListener);
				choiceView.findViewById(R.id.setting_choice_fourth_rl)
						.setOnClickListener(audioChoiceListener);

				((TextView) choiceView.findViewById(R.id.setting_choice_first_tv))
						.setText(repeatRules[0]);
				((TextView) choiceView.findViewById(R.id.setting_choice_second_tv))
						.setText(repeatRules[1]);
				((TextView) choiceView.findViewById(R.id.setting_choice_third_tv))
						.setText(repeatRules[2]);
				((TextView) choiceView.findViewById(R.id.setting_choice_fourth_tv))
						.setText(repeatRules[3]);

				int repeat = QuranPrefs.getInstance(getApplicationContext())
						.getRepeat();
				// A stored repeat outside 0 to 3 leaves every box unticked.
				if (repeat == 0) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_first_cb))
							.setChecked(true);
				} else if (repeat == 1) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_second_cb))
							.setChecked(true);
				} else if (repeat == 2) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_third_cb))
							.setChecked(true);
				} else if (repeat == 3) {
					((CheckBox) choiceView.findViewById(R.id.setting_choice_fourth_cb))
							.setChecked(true);
				}

				builder.setTitle(R.string.no_net_title);
				builder.setCustomView(choiceView);
				builder.setCancelable(true);
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								choiceDialog = null;
								choiceView = null;
							}
						});
				choiceDialog = builder.create();
				choiceDialog.show();
				playMode = 2;
			}

			break;
		}
	}

	/**
	 * Called from QuranTextSettingActivity through the DataChangedListener registered in onCreate.
	 * Only the flag is redrawn, because the text and audio labels here are read from separate
	 * preferences.
	 */
	@Override
	public final void onDataChanged() {
		refreshLanguageFlag();
	}
}
