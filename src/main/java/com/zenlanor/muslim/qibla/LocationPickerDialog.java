/*
 * Shows a dialog for choosing a city, either by keyword search or from the device's current
 * position, and reports the choice to a LocationPickListener after saving it into PrayerTimes and
 * marking the location as manual. The keyword search runs on a new thread through the shared
 * LocationSearcher, and each located fix is geocoded on another new thread. Every view change goes
 * through one main-looper Handler keyed by message codes 1 to 4. Half a second after show, message
 * 4 registers the dialog's callback with LocationFinder and starts a live search; dismissing
 * removes that callback again.
 */
package com.zenlanor.muslim.qibla;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.muslim.MuslimApplication;
import com.zenlanor.muslim.R;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.LocationSearchListener;
import com.zenlanor.muslim.pray.LocationSearcher;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.util.KeyboardHelper;
import com.zenlanor.muslim.util.PrefsStore;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

import java.util.List;

/**
 * 选择城市
 */
public final class LocationPickerDialog implements com.zenlanor.muslim.pray.LocationSearchListener {
    EditText searchInput;
    View dialogView = null;
    private KeyboardHelper inputHelper = null;
	AlertDialog2 dialog;
    
    /**
     * Only stores the context; the views used by the handler, the callback and hideKeyboardOnTouch
     * are found in show.
     */
    public LocationPickerDialog(Context context) {
    	this.context = context;
    	inputHelper = new KeyboardHelper();
    }
    
    public final void show() {
    	AlertBuilder builder = new AlertBuilder(context);
    	// Inflated with a null parent; the builder attaches it as the dialog's custom view.
    	dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_change_city, null);
    	final LinearLayout manualLayout = (LinearLayout) dialogView.findViewById(R.id.layout_manual);
    	final RelativeLayout autoLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_auto);
    	loadingView = dialogView.findViewById(R.id.dlg_location_loading_circle);
    	cityNameText = (TextView) dialogView.findViewById(R.id.tv_city_name_loading_failure);
    	settingsText = (TextView) dialogView.findViewById(R.id.tv_settings_network);
    	okButton = (Button) dialogView.findViewById(R.id.dlg_location_finder_ok);
    	RadioGroup menuGroup = (RadioGroup) dialogView.findViewById(R.id.layout_menu);
    	// Locating starts 500 ms after show through message 4, not at once.
    	handler.sendEmptyMessageDelayed(4, 500);
    	// The left tab shows the manual search layout and the right tab the automatic one;
    	// INVISIBLE keeps both laid out in the same space.
    	menuGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId){
				case R.id.menu_left:
					manualLayout.setVisibility(View.VISIBLE);
					autoLayout.setVisibility(View.INVISIBLE);
					break;
				case R.id.menu_right:
					manualLayout.setVisibility(View.INVISIBLE);
					autoLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
    	searchInput = (EditText) dialogView.findViewById(R.id.et_search_place);
    	Button searchPlace = (Button) dialogView.findViewById(R.id.btn_search_place);
    	searchPlace.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String keyword = searchInput.getText().toString().trim();
				// A keyword that is empty after trimming shows a toast instead of searching.
				if (!TextUtils.isEmpty(keyword)) {
					// The search runs off the main thread; the listener is set on the shared
					// searcher each time, so the dialog that searched last receives onResult or
					// onNoResult.
					new Thread(){
						public void run() {
							LocationSearcher searcher = LocationSearcher.getInstance();
							searcher.setListener(LocationPickerDialog.this);
							searcher.search(keyword);
						};
					}.start();
				} else {
					Toast.makeText(context.getApplicationContext(), context.getString(R.string.toast_location_keyword_none), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setCustomView(dialogView);
		builder.setCancelable(true);
		dialog = builder.create();
		// Unregisters from the shared LocationFinder so it stops updating a dismissed dialog and
		// drops its reference to it. A start of locating still pending is dropped too.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.removeMessages(4);
				LocationFinder.getInstance().removeCallback(locationCallback);
			}
		});
		dialog.show();
    }
    
    @Override
    public final void onResult(final List<LocationBean> result) {
    	// Results may come off the main thread, so they go to the main-thread handler as message
    	// 1, which is where views are changed.
    	Message message = Message.obtain();
    	message.what = 1;
    	message.obj = result;
    	handler.sendMessage(message);
    }
    
	@Override
	public final void onNoResult() {
    	Message message = Message.obtain();
    	message.what = 2;
    	handler.sendMessage(message);
	}
	
    public final void hideKeyboardOnTouch(MotionEvent ev) {
        // Does nothing until show has set searchInput.
        if (searchInput != null) {
            inputHelper.hideKeyboardOnTouch(ev, searchInput.getWindowToken());
        }
    }
    
    private LocationPickListener listener;
    /**
     * 设置城市选择事件监听
     */
    public final void setListener(LocationPickListener listener) {
        this.listener = listener;
    }
    
	/**
	 * Message 1 shows search results, 2 shows the empty state, 3 shows a geocoded position with
	 * its OK button, and 4 starts locating.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				final List<LocationBean> places = (List<LocationBean>) msg.obj;
				ListView placeListView = (ListView) dialogView.findViewById(R.id.lv_place_change);
				placeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				TextView placeNoneText = (TextView) dialogView.findViewById(R.id.tv_place_none);
				// A null or empty list ends in the same empty state as message 2.
				if(places != null && places.size() != 0){
					placeListView.setVisibility(View.VISIBLE);
					placeNoneText.setVisibility(View.GONE);
					placeListView.setAdapter(new PlaceAdapter(LocationPickerDialog.this, places));
					placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Dismissing first runs the dismiss listener, which unregisters from
							// LocationFinder before the choice is saved.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							PrayerTimes.getInstance(MuslimApplication.getInstance()).setLocation(places.get(position));
							if (listener != null){
								listener.onLocationPicked(places.get(position));
							}
							PrefsStore.setManualLocation();
						}
					});
				}else {
					placeNoneText.setVisibility(View.VISIBLE);
					placeListView.setVisibility(View.GONE);
				}
				break;
			case 2:
				placeListView = (ListView) dialogView.findViewById(R.id.lv_place_change);
				placeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				placeNoneText = (TextView) dialogView.findViewById(R.id.tv_place_none);
				placeNoneText.setVisibility(View.VISIBLE);
				placeListView.setVisibility(View.GONE);
				break;
			case 3:
				loadingView.setBackgroundColor(context.getResources().getColor(R.color.transparent_color));
				final LocationBean bean = (LocationBean) msg.obj;
				// Label choice: country and province both set give "country,province", for example
				// "Egypt,Cairo"; only one set gives that one alone; neither hides the name and OK
				// button and shows the settings hint.
				if (!TextUtils.isEmpty(bean.getCountry()) && !TextUtils.isEmpty(bean.getProvince())) {
					cityNameText.setText(bean.getCountry() + "," + bean.getProvince());
					okButton.setVisibility(View.VISIBLE);
					settingsText.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(bean.getCountry())) {
					cityNameText.setText(bean.getCountry());
					okButton.setVisibility(View.VISIBLE);
					settingsText.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(bean.getProvince())) {
					cityNameText.setText(bean.getProvince());
					okButton.setVisibility(View.VISIBLE);
					settingsText.setVisibility(View.GONE);
				} else {
					cityNameText.setVisibility(View.GONE);
					okButton.setVisibility(View.GONE);
					settingsText.setVisibility(View.VISIBLE);
					loadingView.setBackgroundResource(R.drawable.dlg_location_finder_circle);
				}
				// Set on each message 3, so OK saves the bean from the latest geocoded fix.
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PrayerTimes.getInstance(context).setLocation(bean);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (listener != null){
							listener.onLocationPicked(bean);
						}
						PrefsStore.setManualLocation();
					}
				});
				break;
			case 4:
				// Passes false, so a live search runs instead of replaying the saved position.
				LocationFinder.getInstance().addCallbackAndLocate(locationCallback, false);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each fix is geocoded on a new thread because the Geocoder lookup blocks, and the bean
	 * returns as message 3. The other three methods change views directly; they are reached on the
	 * main thread, since message 4 starts the search there and the timeout handler uses the main
	 * looper.
	 */
	LocationCallback locationCallback = new LocationCallback(){
		@Override
		public void onLocated(final Location location) {
			new Thread(){
				public void run() {
					// The returned instance is unused; geocodeLocation is static.
					LocationFinder.getInstance();
					final LocationBean bean = LocationFinder.geocodeLocation(location, context);
					Message message = Message.obtain();
					message.what = 3;
					message.obj = bean;
					handler.sendMessage(message);
				};
			}.start();
		}
		@Override
		public void onSearching() {
			loadingView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.media_loading));
			cityNameText.setText(R.string.locating_text);
			settingsText.setVisibility(View.GONE);
		}
		@Override
		public void onFailed() {
			loadingView.setBackgroundResource(R.drawable.dlg_location_finder_circle);
			cityNameText.setText(R.string.location_fail);
			settingsText.setVisibility(View.VISIBLE);
		}
		@Override
		public void onUnavailable() {
			// Shows the same state as onFailed.
			loadingView.setBackgroundResource(R.drawable.dlg_location_finder_circle);
			cityNameText.setText(R.string.location_fail);
			settingsText.setVisibility(View.VISIBLE);
		}
	};
	View loadingView;
	TextView cityNameText,settingsText;
	Button okButton;
	Context context;
}
