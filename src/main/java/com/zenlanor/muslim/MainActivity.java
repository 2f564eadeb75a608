/*
 * Runs the home screen: a draggable grid of feature tiles whose order is restored from and saved
 * to preferences, a prayer header drawn by PrayDashboard, a sliding panel with a hint animation
 * that shows until the panel is first collapsed, and a one-line rating banner. Location arrives
 * through the LocationFinder callbacks and the picker dialog; results are stored in PrayerTimes
 * and the header is redrawn by posting code 100 to the UI-thread handler. The same handler chains
 * banner messages and ends the hint animation. Location callbacks are added in onResume and
 * removed in onPause, and onDestroy stops timers and location updates and may stop the media
 * service depending on playback state.
 */
package com.zenlanor.muslim;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.client.UpAndAuLib.utils.PackageUtil;
import com.zenlanor.muslim.allahnames.AllahNamesActivity;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.calendar.IslamicCalendarActivity;
import com.zenlanor.muslim.dashboard.DashboardFeature;
import com.zenlanor.muslim.fm.FmActivity;
import com.zenlanor.muslim.mediaplay.MediaModuleManager;
import com.zenlanor.muslim.mediaplay.MediaPlayService;
import com.zenlanor.muslim.mediaplay.PlayState;
import com.zenlanor.muslim.mediaplay.PrayerAudioManager;
import com.zenlanor.muslim.mediaplay.PrayerPlayState;
import com.zenlanor.muslim.messagecenter.MessageItem;
import com.zenlanor.muslim.mosques.NearByListActivity;
import com.zenlanor.muslim.pray.LocationBean;
import com.zenlanor.muslim.pray.PrayActivity;
import com.zenlanor.muslim.pray.PrayerTimes;
import com.zenlanor.muslim.prefs.AppPrefs;
import com.zenlanor.muslim.qibla.LocationCallback;
import com.zenlanor.muslim.qibla.LocationFinder;
import com.zenlanor.muslim.qibla.LocationPickListener;
import com.zenlanor.muslim.qibla.LocationPickerDialog;
import com.zenlanor.muslim.qibla.QiblaActivity;
import com.zenlanor.muslim.quran.QuranActivity;
import com.zenlanor.muslim.util.LocateUtil;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.NetworkUtil2;
import com.zenlanor.muslim.util.SystemUtils;
import com.zenlanor.muslim.util.WindowUtils;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.DragAdapter;
import com.zenlanor.muslim.view.DragGrid;
import com.zenlanor.muslim.view.PlayGuide;
import com.zenlanor.muslim.view.SlidingUpPanelLayout;
import com.zenlanor.muslim.wallpaper.WallpaperActivity;

import java.util.ArrayList;

/**
 * 首页
 *
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, LocationPickListener, LocationCallback {
    /**
     * Main dashboard state. The handler below uses three codes: 101 fades the drag view back in
     * after the hint slide, 100 redraws the header for a new location, and 102 advances the banner to the message at
     * arg1.
     */
    private SlidingUpPanelLayout slidingLayout;

    /**
     * Close button on the banner; made visible and wired to onClick whenever a message is shown.
     */
    private ImageView adBannerCloseView;

    ImageView moveUpArrow;

    DragGrid dashboardGrid;

    private DragAdapter gridAdapter;

    RelativeLayout dragView;

    TextSwitcher adBannerTextSwitcher;

    ImageSwitcher adBannerImageSwitcher;

    /**
     * Grid entries in their current order; each keeps the id that selects its label, icon and
     * target screen, and onPause saves the ids in this order.
     */
    private ArrayList<DashboardFeature> features = new ArrayList<DashboardFeature>();

    private LocationPickerDialog locationPicker;

    /**
     * 定位提示对话框
     */
    Dialog locatingDialog;
    /**
     * Must be true for code 101's fade-in to run; the fade's end resets it to false.
     */
    boolean animationEnded = false;
    /**
     * Set while the hint slides back after a collapse or by stopHintAnimations; cleared by code
     * 101, by slideOut and by slideIn's end on API 14 and later.
     */
    boolean animating = false;
    /**
     * Starts true and is only ever set to false, so once the banner's entrance animation is turned
     * off it stays off for this activity instance.
     */
    private boolean showAdAnimation = true;
    /**
     * Banner entries in display order; code 102's arg1 and onClick's banner index both point into
     * this list.
     */
    ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
    /**
     * While true, onItemClick ignores taps on the grid.
     */
    boolean itemClickBlocked = false;
    PrayDashboard dashboardHelper;

    /**
     * Built on the activity's thread, so handleMessage runs on the UI thread; this is what lets
     * onLocated's worker thread redraw the header by posting code 100 instead of touching views.
     * Returning false lets the Handler's own empty handleMessage run afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 101: {
                    // The fade-in runs only on API levels 11 to 15 and only while animationEnded
                    // is set; on every level the animating flag is cleared after this check.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && animationEnded) {
                        final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(300);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                animationEnded = false;
                            }
                        });
                        dragView.startAnimation(animation);
                    }
                    animating = false;
                    break;
                }
                // Posted after a location is stored or picked: the header is redrawn for it.
                case 100: {
                    // On true the header row replaces the set-location prompt; on false nothing
                    // changes here, unlike onResume, which swaps them back.
                    if (dashboardHelper.updateDashboard()) {
                        findViewById(R.id.main_board_top_ll).setVisibility(View.VISIBLE);
                        findViewById(R.id.main_location_set_rl).setVisibility(View.GONE);
                    }
                    break;
                }
                case 102: {

                    // Shows messages[arg1] in both switchers and re-attaches the click listeners.
                    // Only a message that is not the last makes the container visible and queues
                    // the next index 6000 ms later: with three messages, index 1 queues 2, and 2,
                    // being last, ends the chain. arg1 must still be a valid index when this
                    // arrives; the list is not rechecked.
                    final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ad_banner_rl);
                    final MessageItem message = messages.get(msg.arg1);
                    final CharSequence content = message.content;
                    adBannerTextSwitcher.setText(content);
                    adBannerImageSwitcher.setImageResource(message.messageType);
                    adBannerCloseView.setVisibility(View.VISIBLE);
                    adContainer.setOnClickListener(MainActivity.this);
                    adBannerCloseView.setOnClickListener(MainActivity.this);
                    if (msg.arg1 < messages.size() - 1) {
                        adContainer.setVisibility(View.VISIBLE);
                        Message newMsg = handler.obtainMessage();
                        newMsg.what = 102;
                        newMsg.arg1 = msg.arg1 + 1;
                        handler.sendMessageDelayed(newMsg, 6000);
                    }
                    break;
                }
            }
            return false;
        }

    });
    /**
     * Indexed by feature id: entry i is the icon for label i of R.array.main_feature_label, so
     * both must keep the same order, and the label array may not be longer than these ten entries
     * (ids 0 to 9).
     */
    private final int[] featureIcons = {R.drawable.main_quran_btn_bg_selector, R.drawable.main_pray_btn_bg_selector, R.drawable.main_qibla_btn_bg_selector, R.drawable.main_nearby_btn_bg_selector, R.drawable.main_fm_btn_bg_selector, R.drawable.main_wallpaper_background_selector, R.drawable.main_muslim_famous_person_selector, R.drawable.main_mohammedian_calendar_selector, R.drawable.main_card_selector,
            R.drawable.main_feature_more
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.enableHardwareAcceleration(this);
        setContentView(R.layout.activity_main);
        String[] mainBtnNames = getResources().getStringArray(R.array.main_feature_label);
        String savedOrder = AppPrefs.getInstance(this).getFeatureItem();
        boolean hasSavedOrder = !TextUtils.isEmpty(savedOrder);
        int featureCount = mainBtnNames.length;
        for (int i = 0; i < featureCount; i++) {
            DashboardFeature dashboardFeature = new DashboardFeature();
            dashboardFeature.title = mainBtnNames[i];
            dashboardFeature.iconRes = featureIcons[i];
            dashboardFeature.id = i;
            // A saved order is a string of single-digit ids, one per grid position, as written by
            // onPause. With "10" saved, position 0 gets feature 1 and position 1 gets feature 0,
            // while positions past the string's end keep their own index. Each character must be a
            // digit below the label count, or parsing or indexing throws.
            if (hasSavedOrder && savedOrder.length() > i) {
                int id = Integer.parseInt("" + savedOrder.charAt(i));
                dashboardFeature.title = mainBtnNames[id];
                dashboardFeature.iconRes = featureIcons[id];
                dashboardFeature.id = id;
            } else {
                dashboardFeature.title = mainBtnNames[i];
                dashboardFeature.iconRes = featureIcons[i];
                dashboardFeature.id = i;
            }
            features.add(dashboardFeature);
        }
        adBannerTextSwitcher = (TextSwitcher) findViewById(R.id.ad_banner_text_switcher);
        // Both switchers need a factory before setText or setImageResource can be used; text views
        // come from BannerTextFactory.
        adBannerTextSwitcher.setFactory(new BannerTextFactory(this));
        adBannerImageSwitcher = (ImageSwitcher) findViewById(R.id.ad_banner_img_switcher);
        adBannerImageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                final ImageView view = new ImageView(MainActivity.this);
                // ViewSwitcher requires FrameLayout params on the views it makes.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
                view.setLayoutParams(params);
                return view;
            }
        });

        // The same in and out animations serve both switchers, so text and icon change together.
        Animation in = AnimationUtils.loadAnimation(this, R.anim.home_tips_in_anim);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.home_tips_out_anim);
        adBannerTextSwitcher.setInAnimation(in);
        adBannerTextSwitcher.setOutAnimation(out);
        adBannerImageSwitcher.setInAnimation(in);
        adBannerImageSwitcher.setOutAnimation(out);

        dashboardGrid = (DragGrid) findViewById(R.id.main_dashboard_gridview);
        dragView = (RelativeLayout) findViewById(R.id.dragView);
        dashboardGrid.setOnItemClickListener(this);
        // onPause saves whatever order the features list holds when the activity pauses.
        dashboardGrid.setDragEnabled(true);
        gridAdapter = new DragAdapter(this, features);
        dashboardGrid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        findViewById(R.id.main_location_set_rl).setOnClickListener(this);
        adBannerCloseView = (ImageView) findViewById(R.id.ad_banner_close_iv);
        moveUpArrow = (ImageView) findViewById(R.id.move_up_arrow_ib);
        // PrayDashboard draws the header inside main_dashboard and takes this activity as its
        // location listener.
        dashboardHelper = new PrayDashboard(this, findViewById(R.id.main_dashboard));
        dashboardHelper.setLocationListener(this);
        // The upgrade cache is loaded only when the channel ID is not 1001; showFiveStarBanner
        // offers the rating entry only when it is 1001.
        if (ManifestUtil.getChannelID(this) != 1001) {
            UpgradeAndAuxiliaryLib.getInstance().loadSyncCache(this, new UpgradeNotifyCallback(this));
        }
        hideRightIcon1();
        // In the locating branch, results arrive through onSearching, onLocated, onFailed or
        // onUnavailable. The other branch reads the stored location and schedules the banner
        // itself after 1200 ms.
        if (LocateUtil.shouldLocate()) {
            // This branch schedules no banner itself; it is left to the arrow check further down
            // or to a later panel collapse.
            LocationFinder.getInstance().addCallbackAndLocate(this, false);
        } else {
            // getInstance is called first so PrayerTimes is set up with the application context
            // before its static getLocation is read; with no stored location the locating dialog
            // opens.
            PrayerTimes.getInstance(getApplicationContext());
            if (PrayerTimes.getLocation() == null) {
                showLocatingDialog();
            }
            // showFiveStarBanner clears messages before rebuilding, so this delayed call and the
            // one after the arrow check do not add the rating entry twice.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showFiveStarBanner();
                }
            }, 1200);
        }
        // A launch whose action is widget_location, in any letter case, is tracked as a widget
        // event; any other launch as a plain main view.
        String action = getIntent().getAction();
        if (action != null && (action.equalsIgnoreCase("widget_location"))) {
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "widget_location", null, 1);
        } else {
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "view_main", null, 1);
        }
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Any drag of the panel cancels both hint animations at once and hides the hint
                // overlay, leaving the arrow visible where it is.
                moveUpArrow.clearAnimation();
                dragView.clearAnimation();
                moveUpArrow.setVisibility(View.VISIBLE);
                findViewById(R.id.trans_anim_ll).setVisibility(View.GONE);
            }

            @Override
            public void onPanelHidden(View view) {

            }

            @Override
            public void onPanelExpanded(View view) {

            }

            @Override
            public void onPanelCollapsed(View view) {
                // Collapsing the panel marks the hint as seen, so later launches take the no-hint
                // path of the check below.
                AppPrefs.getInstance(MainActivity.this).setArrowShowed();
                animating = true;
                // From API 14 the drag view and arrow slide back from their raised offsets and
                // slideIn's end hides the hint; below 14 the slide-out hint is replayed instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    slideIn(dragView, -0.02f);
                    slideIn(moveUpArrow, -0.5f);
                } else {
                    findViewById(R.id.trans_anim_ll).setVisibility(View.VISIBLE);
                    slideOut(moveUpArrow, -0.5f);
                    slideOut(dragView, -0.02f);
                }
                showFiveStarBanner();
            }

            @Override
            public void onPanelAnchored(View view) {

            }

        });
        // Until the panel has been collapsed once, the hint overlay shows and both views slide up;
        // after that the hint stays hidden and the banner is shown straight away.
        if (!AppPrefs.getInstance(this).isArrowShowed()) {
            findViewById(R.id.trans_anim_ll).setVisibility(View.VISIBLE);
            slideOut(moveUpArrow, -0.5f);
            slideOut(dragView, -0.02f);
        } else {
            findViewById(R.id.trans_anim_ll).setVisibility(View.GONE);
            moveUpArrow.setVisibility(View.GONE);
            showFiveStarBanner();
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // On xxhdpi screens exactly 1080 px wide but shorter than 1920 px, the collapsed panel is
        // made 30 px shorter than its configured height.
        if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH && dm.widthPixels == 1080 && dm.heightPixels < 1920) {
            slidingLayout.setPanelHeight(slidingLayout.getPanelHeight() - 30);
        }

    }

    /**
     * Moves view upward by values times its parent's height over one second: -0.5 lifts the arrow
     * by half the parent, -0.02 the drag view by 2%. Fill-after holds the view at that offset
     * until its animation is cleared. When the arrow's move ends, any pending code 101 is dropped
     * and a new one queued 3 s later, so repeated runs leave a single one waiting.
     */
    public final void slideOut(final View view, float values) {
        animating = false;
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_PARENT, values);
        animation.setDuration(1000);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        animation.setInterpolator(interpolator);
        view.startAnimation(animation);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view == moveUpArrow) {
                    handler.removeMessages(101);
                    handler.sendEmptyMessageDelayed(101, 3000);
                }
            }
        }));
    }

    /**
     * Starts view shifted by values times its own height, so -0.5 is half the arrow's height
     * above, and returns it to its laid-out place in one second; clearAnimation first drops any
     * fill-after offset left by slideOut.
     */
    public final void slideIn(View view, float values) {
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, values, TranslateAnimation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(1000);
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        animation.setInterpolator(interpolator);
        view.clearAnimation();
        view.startAnimation(animation);
        animation.setAnimationListener((new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only from API 14 does this end finish the hint: animations cleared, arrow and
                // overlay hidden, code 101 sent at once. Both the drag view and the arrow call
                // slideIn on a collapse, so this runs twice per collapse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    animating = false;
                    dragView.clearAnimation();
                    moveUpArrow.clearAnimation();
                    moveUpArrow.setVisibility(View.GONE);
                    findViewById(R.id.trans_anim_ll).setVisibility(View.GONE);
                    handler.sendEmptyMessage(101);
                }
            }
        }));
    }

    /**
     * Sets animating and clears both hint animations, which also drops any fill-after offset they
     * held.
     */
    public final void stopHintAnimations() {
        animating = true;
        dragView.clearAnimation();
        moveUpArrow.clearAnimation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is recomputed on every resume: true from updateDashboard shows it, false
        // shows the set-location prompt and logs main_location_0.
        if (dashboardHelper.updateDashboard()) {
            findViewById(R.id.main_board_top_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.main_location_set_rl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.main_board_top_ll).setVisibility(View.GONE);
            findViewById(R.id.main_location_set_rl).setVisibility(View.VISIBLE);
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_location_0", null, 1);
        }
        // Added here and removed in onPause, so location results reach this activity only while it
        // is resumed; showLocationPicker also detaches it while the picker opens.
        LocationFinder.getInstance().addCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppPrefs appPrefs = AppPrefs.getInstance(this);
        // Saves the grid order as the ids joined with no separator, for example ids 1, 0, 2 give
        // "102", the format onCreate reads back one digit per position.
        int len = features.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(features.get(i).id.intValue());
        }
        appPrefs.setFeatureItem(sb.toString());
        LocationFinder.getInstance().removeCallback(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to the picker first so it can hide the soft keyboard, then is dispatched
        // as usual.
        if (locationPicker != null) {
            locationPicker.hideKeyboardOnTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 切换位置
     */
    private void showLocationPicker() {
        // The picker is built on first use and reused after that. Location callbacks are detached
        // before it opens and are only re-added in onResume.
        if (!isFinishing()) {
            if (locationPicker == null) {
                locationPicker = new LocationPickerDialog(MainActivity.this);
                locationPicker.setListener(this);
            }
            LocationFinder.getInstance().removeCallback(this);
            locationPicker.show();
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_location", null, 1);
        }
    }

    @Override
    public final void onUnavailable() {
        // Dismisses any locating dialog, then offers to open the system location settings in an
        // alert marked not cancelable.
        if (!isFinishing()) {
            if (!isFinishing() && locatingDialog != null) {
                locatingDialog.dismiss();
                locatingDialog = null;
            }
            final AlertBuilder builder = new AlertBuilder(MainActivity.this);
            builder.setTitle(R.string.location_dialog_title);
            builder.setMessage(R.string.location_providers_disabled);
            builder.setNegativeButton(getString(R.string.cancel), null);
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setCancelable(false);
            builder.create().show();
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "location_failure_0", null, 1);
        }
    }

    @Override
    public final void onLocated(final Location location) {
        // Geocoding runs on a new thread, off the UI thread; the bean gets the fix's own
        // coordinates, is stored in PrayerTimes, and code 100 brings the header redraw back to the
        // UI thread. When a location name is already stored nothing is saved and location_fail is
        // logged.
        if (location != null) {
            if (!PrayerTimes.hasLocationName(MainActivity.this)) {
                new Thread() {
                    @Override
                    public void run() {
                        LocationBean locationBean = LocationFinder.geocodeLocation(location, getApplicationContext());
                        locationBean.setLatitude(location.getLatitude());
                        locationBean.setLongitude(location.getLongitude());
                        PrayerTimes.getInstance(getApplicationContext()).setLocation(locationBean);
                        handler.obtainMessage(100).sendToTarget();
                    }
                }.start();
            } else {
                AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "location_fail", null, 1);
            }
        } else {
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "location_fail", null, 1);
        }
        // The field is cleared in every case, so the next onSearching builds a new dialog.
        if (!isFinishing() && locatingDialog != null) {
            if (locatingDialog.isShowing()) {
                locatingDialog.dismiss();
            }
            locatingDialog = null;
        }
    }

    @Override
    public final void onFailed() {
        // Always ends with a location_fail event and a long toast; click_location_failure is
        // logged in addition only when no location name is stored.
        if (!isFinishing() && locatingDialog != null) {
            if (locatingDialog.isShowing()) {
                locatingDialog.dismiss();
            }
            locatingDialog = null;
        }
        if (!PrayerTimes.hasLocationName(MainActivity.this)) {
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "click_location_failure", null, 1);
        }
        AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "location_fail", null, 1);
        Toast.makeText(MainActivity.this, this.getString(R.string.location_fail), Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onSearching() {
        if (!isFinishing()) {
            showLocatingDialog();
        }
    }

    /**
     * 定位对话框
     */
    private void showLocatingDialog() {
        // At most one locating dialog exists at a time: it is built only while the field is null,
        // with a spinner started on its progress view and a Cancel button whose listener does
        // nothing itself. Callers that finish locating set the field back to null after dismissing
        // it.
        if (!isFinishing()) {
            if (locatingDialog == null) {
                final AlertBuilder builder = new AlertBuilder(MainActivity.this);
                builder.setTitle(R.string.location_dialog_title);
                View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.locating_layout, null);
                view.findViewById(R.id.locating_pb).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.load_rotate));
                builder.setCustomView(view);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                locatingDialog = builder.create();
                locatingDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The set-location row logs click_location; the location text opens the same picker
            // without an event.
            case R.id.main_location_set_rl: {
                showLocationPicker();
                AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "click_location", null, 1);
                break;
            }
            case R.id.main_location_tv:
                showLocationPicker();
                break;
            case R.id.ad_banner_rl: {
                // The banner index is 0 for a single message and otherwise the text switcher's
                // displayed child; with no messages it stays -1 and the click is ignored.
                int messageSize = messages.size(), currentIndex = -1;
                if (messageSize == 1) {
                    currentIndex = 0;
                } else if (messageSize > 1) {
                    currentIndex = adBannerTextSwitcher.getDisplayedChild();
                }
                if (currentIndex >= 0) {
                    final MessageItem item = messages.get(currentIndex);
                    // For ids 4 and 3, a lone message hides the banner; otherwise it is removed
                    // and the banner moves to the wrapped index 300 ms later. With three messages
                    // and index 2, removal leaves two and 2 % 2 shows index 0.
                    if (item.messageId == 4) {
                        if (messageSize == 1) {
                            hideFiveStarBanner();
                        } else {
                            messages.remove(currentIndex);
                            messages = filterMessages(messages);
                            Message newMsg = handler.obtainMessage();
                            newMsg.what = 102;
                            newMsg.arg1 = currentIndex % messages.size();
                            handler.sendMessageDelayed(newMsg, 300);
                        }
                        AppPrefs.getInstance(getApplicationContext()).setSurveyShown();
                    } else if (item.messageId == 3) {
                        // Opening the store also calls setRateUs; showFiveStarBanner offers the
                        // rating entry only while isRateUs is false.
                        PackageUtil.gotoGP(this);
                        new PlayGuide(getApplicationContext());
                        AppPrefs.getInstance(getApplicationContext()).setRateUs();
                        if (messageSize == 1) {
                            hideFiveStarBanner();
                        } else {
                            messages.remove(currentIndex);
                            messages = filterMessages(messages);
                            Message newMsg = handler.obtainMessage();
                            newMsg.what = 102;
                            newMsg.arg1 = currentIndex % messages.size();
                            handler.sendMessageDelayed(newMsg, 300);
                        }

                        AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "click_five_stars", null, 1);
                    }
                }
                break;
            }
            case R.id.ad_banner_close_iv: {
                int messageSize = messages.size(), currentIndex = -1;
                if (messageSize == 1) {
                    currentIndex = 0;
                } else if (messageSize > 1) {
                    currentIndex = adBannerTextSwitcher.getDisplayedChild();
                    Logger.logDebugTag("MainActivity", "currentIndex:" + currentIndex);
                }
                if (currentIndex >= 0) {
                    final MessageItem item = messages.get(currentIndex);
                    if (item.messageId == 4) {
                        AppPrefs.getInstance(getApplicationContext()).setSurveyShown();
                        if (messageSize == 1) {
                            hideFiveStarBanner();
                        } else {
                            messages.remove(currentIndex);
                            messages = filterMessages(messages);
                            Message newMsg = handler.obtainMessage();
                            newMsg.what = 102;
                            newMsg.arg1 = currentIndex % messages.size();
                            handler.sendMessageDelayed(newMsg, 300);
                        }
                        AppPrefs.getInstance(getApplicationContext()).setSurveyShown();
                    } else if (item.messageId == 3) {
                        // Closing the rating entry writes "<closes so far>,<close time in ms>".
                        // showFiveStarBanner offers it again only when the count is below 2 and
                        // more than 3 days have passed.
                        String savedRateDlg = AppPrefs.getInstance(this).getShowRateDlg();
                        // An empty record counts as the first close (1); a record "1,t" becomes
                        // "2,now", after which showFiveStarBanner's below-2 test fails and the
                        // entry is not offered again.
                        int showRateDlgCount = TextUtils.isEmpty(savedRateDlg) ? 1 : Integer.parseInt(savedRateDlg.split(",")[0]) + 1;
                        long clickClosedTime = System.currentTimeMillis();
                        String saveStr = showRateDlgCount + "," + clickClosedTime;
                        AppPrefs.getInstance(this).setShowRateDlg(saveStr);
                        if (messageSize == 1) {
                            hideFiveStarBanner();
                        } else {
                            messages.remove(currentIndex);
                            messages = filterMessages(messages);
                            Message newMsg = handler.obtainMessage();
                            newMsg.what = 102;
                            newMsg.arg1 = currentIndex % messages.size();
                            handler.sendMessageDelayed(newMsg, 300);
                        }
                        AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "click_five_stars", null, 1);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dashboard's timer messages and location updates are stopped first, so nothing from
        // them reaches views of the destroyed activity.
        dashboardHelper.timerHandler.removeCallbacksAndMessages(null);
        LocationFinder.getInstance().stopUpdates();
        Logger.logDebugTag("MainActivity", "MainActivity onDestroy");
        boolean isRelease = false;
        MediaModuleManager mediaModuleManager = MediaModuleManager.getInstance(this);
        PrayerAudioManager prayerAudioManager = PrayerAudioManager.getInstance(this);
        // With no bound service in either manager the playback service is stopped outright.
        // Otherwise it is stopped only when the current play type is idle: quran or fm when the
        // media state is STOP, pray when the prayer player is not playing, or its state is STOP
        // when it is the only service.
        if (mediaModuleManager.service == null && prayerAudioManager.service == null) {
            stopService(new Intent(this, MediaPlayService.class));
        } else {
            if (mediaModuleManager.service != null && prayerAudioManager.service != null) {
                String playType = mediaModuleManager.service.getPlayType();// media的名字
                if ("quran".equals(playType) || "fm".equals(playType)) {
                    isRelease = mediaModuleManager.state.equals(PlayState.STOP);
                } else if ("pray".equals(playType)) {
                    isRelease = !prayerAudioManager.service.isPlaying();
                }
            } else if (mediaModuleManager.service != null) {
                String playType = mediaModuleManager.service.getPlayType();// media的名字
                if ("quran".equals(playType) || "fm".equals(playType)) {
                    isRelease = mediaModuleManager.state.equals(PlayState.STOP);
                }
            } else if (prayerAudioManager.service != null) {
                String playType = prayerAudioManager.service.getPlayType();// media的名字
                if ("pray".equals(playType)) {
                    isRelease = prayerAudioManager.playState.equals(PrayerPlayState.STOP);
                }
            }
            if (isRelease) {
                try {
                    // Quran and fm sessions are released only while the media manager is
                    // connected; any exception from releasing or stopping is swallowed so
                    // destruction completes.
                    if (MediaModuleManager.getInstance(this).isConnected()) {
                        MediaModuleManager.getInstance(this).release("quran");
                        MediaModuleManager.getInstance(this).release("fm");
                    }
                    stopService(new Intent(this, MediaPlayService.class));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns a new list of the non-null items in order and empties the argument: [a, null, b]
     * gives [a, b] and leaves the argument empty. If the argument is empty or all null it comes
     * back unchanged; a null argument yields a new empty list.
     */
    private static ArrayList<MessageItem> filterMessages(final ArrayList<MessageItem> messages) {
        ArrayList<MessageItem> responseList = new ArrayList<MessageItem>();
        if (messages != null) {
            int len = messages.size();
            for (int i = 0; i < len; i++) {
                MessageItem messageItem = messages.get(i);
                if (messageItem != null) {
                    responseList.add(messageItem);
                }
            }
            if (responseList.size() > 0) {
                messages.clear();
                return responseList;
            }
            return messages;
        }
        return responseList;
    }

    @Override
    public final void onLocationPicked(LocationBean location) {
        // The picked bean is not read here: the header is refreshed, code 100 is posted only when
        // PrayerTimes now holds a location, and any locating dialog is closed.
        if (dashboardHelper != null) {
            dashboardHelper.refresh();
        }
        PrayerTimes.getInstance(this);
        if (PrayerTimes.getLocation() != null) {
            Message msg = Message.obtain();
            msg.what = 100;
            handler.sendMessage(msg);
        }
        if (!this.isFinishing() && locatingDialog != null) {
            locatingDialog.dismiss();
            locatingDialog = null;
        }
    }

    // ----------------------------------------------------------------------------------------------5stars----------------------------------------

    /**
     * 展示5星以及调查
     */
    final void showFiveStarBanner() {
        // Rebuilds the banner list from scratch. The rating entry is a candidate only with a
        // network connection, channel ID 1001, Google services and a Google account name, and only
        // while isRateUs is false. With a close record it comes back once the count is below 2 and
        // more than 3 days have passed, without the entrance animation; with no record it is
        // always offered.
        boolean hasShowFiveStar = false;
        messages.clear();
        if (NetworkUtil2.isNetworkConnected(this) && ManifestUtil.getChannelID(getApplicationContext()) == 1001 && SystemUtils.isGoogleServicesInstalled(this) && !TextUtils.isEmpty(SystemUtils.getGoogleAccountName(getApplicationContext()))) {
            AppPrefs appPrefs = AppPrefs.getInstance(getApplicationContext());
            if (!appPrefs.isRateUs()) {
                String showRateDlgStr = appPrefs.getShowRateDlg();
                if (!TextUtils.isEmpty(showRateDlgStr)) {
                    String[] rateDlg = showRateDlgStr.split(",");
                    int showRateDlgCount = Integer.parseInt(rateDlg[0]);
                    long clickClosedTime = Long.parseLong(rateDlg[1]);
                    // The 3-day span is computed in int arithmetic as 259,200,000 ms, which fits
                    // in an int before being compared with the long difference.
                    if (showRateDlgCount < 2 && System.currentTimeMillis() - clickClosedTime > 3 * 24 * 60 * 60 * 1000) {
                        showAdAnimation = false;
                        hasShowFiveStar = true;
                    }
                } else {
                    hasShowFiveStar = true;
                    // The entrance animation plays only the first time: the id "0" is appended to
                    // the shown-id list, and once it is present showAdAnimation is switched off.
                    String showedIds = appPrefs.getShowedAdId();
                    if (!TextUtils.isEmpty(showedIds)) {
                        String[] ids = showedIds.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i].equals("0")) {
                                showAdAnimation = false;
                                break;
                            }
                        }
                    }
                    if (showAdAnimation) {
                        if (TextUtils.isEmpty(showedIds)) {
                            appPrefs.setShowedAdId("0");
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append(showedIds).append(",").append("0");
                            appPrefs.setShowedAdId(sb.toString());
                        }
                    }
                }
            }
        }
        if (hasShowFiveStar) {
            MessageItem itemRate = new MessageItem();
            itemRate.messageId = 3;
            itemRate.content = getString(R.string.like_us_text_1) + getString(R.string.like_us_text_2);
            itemRate.messageType = R.drawable.rate_five_star;
            messages.add(itemRate);
        }
        // The first message is set with setCurrentText, so no switch animation runs; the container
        // fades in when showAdAnimation is set and appears at once otherwise.
        if (messages.size() > 0) {
            final CharSequence content = messages.get(0).content;
            final int type = messages.get(0).messageType;
            final RelativeLayout adcontainer = (RelativeLayout) findViewById(R.id.ad_banner_rl);
            adcontainer.setOnClickListener(this);
            adBannerCloseView.setVisibility(View.VISIBLE);
            adBannerCloseView.setOnClickListener(this);
            adBannerTextSwitcher.setCurrentText(content);
            adBannerImageSwitcher.setImageResource(type);
            if (showAdAnimation) {
                Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fm_image_appear_anim);
                animation.setFillEnabled(true);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adcontainer.setVisibility(View.VISIBLE);
                    }
                });
                adcontainer.startAnimation(animation);
            } else {
                adcontainer.setVisibility(View.VISIBLE);
            }
            AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "view_five_stars", null, 1);
            // Rotation through code 102 starts at index 1, 6 s later, only when the list holds
            // more than one message.
            if (messages.size() > 1) {
                Message msg = handler.obtainMessage();
                msg.what = 102;
                msg.arg1 = 1;
                handler.sendMessageDelayed(msg, 6000);
            }
        }
    }

    private void hideFiveStarBanner() {
        // Fades the banner out; fill-after keeps it invisible until the end listener sets it GONE,
        // so it stops taking layout space.
        final RelativeLayout adcontainer = (RelativeLayout) findViewById(R.id.ad_banner_rl);
        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fm_image_disapper_anim);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adcontainer.setVisibility(View.GONE);
            }
        });
        adcontainer.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // An expanded or anchored panel is collapsed instead of leaving the activity.
        if (slidingLayout != null && slidingLayout.isPanelExpanded() || slidingLayout.isPanelAnchored()) {
            slidingLayout.collapsePanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the feature id rather than the grid position, so a reordered grid still
        // opens the right screen; id 9 and any unknown id do nothing.
        if (!itemClickBlocked) {
            switch (features.get(position).id) {
                case 5:
                    startActivity(new Intent(MainActivity.this, WallpaperActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_wallpaper", null, 1);
                    break;
                case 1:
                    startActivity(new Intent(MainActivity.this, PrayActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_prayer", null, 1);
                    break;
                case 2:
                    startActivity(new Intent(MainActivity.this, QiblaActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_qibla", null, 1);
                    break;
                case 4:
                    startActivity(new Intent(MainActivity.this, FmActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_fm", null, 1);
                    break;
                case 0:
                    startActivity(new Intent(MainActivity.this, QuranActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_quran", null, 1);
                    break;
                case 3:
                    startActivity(new Intent(MainActivity.this, NearByListActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_nearby", null, 1);
                    break;
                case 6:
                    startActivity(new Intent(MainActivity.this, AllahNamesActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_allah_names", null, 1);
                    break;
                case 7:
                    startActivity(new Intent(MainActivity.this, IslamicCalendarActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_islamic_calendar", null, 1);
                    break;
                case 8:
                    startActivity(new Intent(MainActivity.this, CardActivity.class));
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_card", null, 1);
                    break;
                default:
                    break;
            }
        }
    }
    // ------------------------------------------------------------------------------------------------5stars----------------------------------------
}
