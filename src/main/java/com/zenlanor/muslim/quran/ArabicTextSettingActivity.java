/*
 * Lets the user pick an Arabic font from the FontEnum.FontSize entries and previews the choice on
 * a sample line. onCreate loads the stored index into fontIndex, wires the list and draws the
 * sample. A row tap stores the new index, has FontManager reload its typeface, then refreshes the
 * check marks and the sample. onPause writes fontIndex back to QuranPrefs, and the adapter reads
 * the same field to decide which row shows its check mark.
 */
package com.zenlanor.muslim.quran;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.muslim.BaseActivity;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.arabic.FontManager;
import com.zenlanor.muslim.prefs.QuranPrefs;

public class ArabicTextSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private FontListAdapter adapter = new FontListAdapter();
	private final int defaultSize = 5;
	/**
	 * Position in FontEnum.FontSize.values() of the chosen font, shared by the click handler and
	 * the adapter's check mark.
	 */
	int fontIndex;
	
	private ListView fontListView ;
	private TextView sampleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arabic_text_setting);
		fontIndex = QuranPrefs.getInstance(this.getApplicationContext()).getFontSelectedIndex();
		fontListView = (ListView) findViewById(R.id.font_listview);
		sampleText = (TextView)findViewById(R.id.font_sample_tv);
		fontListView.setOnItemClickListener(this);
		fontListView.setAdapter(adapter);
		// updateSample reads the typeface FontManager already holds, so the first preview shows
		// whatever font was loaded before this screen opened.
		updateSample();
		adapter.notifyDataSetChanged();
		findViewById(R.id.text_setting_back).setOnClickListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		QuranPrefs.getInstance(getApplicationContext()).setFontSelectedIndex(fontIndex);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_setting_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		fontIndex = position;
		QuranPrefs.getInstance(getApplicationContext()).setFontSelectedIndex(fontIndex);
		// updateSample runs after this reload, so the preview shows the typeface FontManager holds
		// for the new choice.
		FontManager.getInstance(getApplicationContext()).loadTypeface();
		// Rebinds every visible row so the check mark moves to the newly chosen position.
		adapter.notifyDataSetChanged();
		updateSample();
	}
	
	private void updateSample() {
		Typeface curTF = FontManager.getInstance(getApplicationContext()).getTypeface();
		sampleText.setTypeface(curTF);
		sampleText.setText(FontManager.getInstance(ArabicTextSettingActivity.this).maybeShape("عرض أنواع أذان وإجازات غير سنية",true));
	}

	/**
	 * Builds one row per FontEnum.FontSize constant, and both item and id are simply the position.
	 */
	class FontListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return FontEnum.FontSize.values().length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views cached in a ViewHolder tag, while recycled rows
			// reuse that tag, so the text and visibility below must be set on every call.
			if(null==convertView){
				convertView=getLayoutInflater().inflate(
						R.layout.item_arabic_setting, parent, false);
				holder = new ViewHolder();
				holder.nameTV = (TextView) convertView.findViewById(R.id.settings_content); 
				holder.selectedIV = (ImageView) convertView.findViewById(R.id.settings_select);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTV.setText(FontEnum.FontSize.values()[position].getName());
			// Only the row whose position equals fontIndex shows the check, e.g. with fontIndex 2
			// only the third row.
			holder.selectedIV.setVisibility(position==fontIndex ? View.VISIBLE : View.GONE);
			// These are raw pixels rather than dp, so the gap looks smaller on denser screens.
			convertView.setPadding(0, 8, 0, 8);
			// Shows the selector background while pressed and clears it on release or cancel;
			// returning false leaves the touch unconsumed, so normal click handling still runs.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setBackgroundResource(R.drawable.bg_item_selector);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						v.setBackgroundResource(android.R.color.transparent);
						break;
					}
					return false;
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView nameTV;
			ImageView selectedIV;
		}
		
	}
}
