/*
 * A base activity that gives each subclass a common title bar and an overflow menu. Subclasses
 * call setContentView(int), which finds the title, right, share and more icons, wires the share
 * and more buttons, and starts a background thread that writes the share image to the photo
 * directory. The popup menu is tracked by popupWindow, which is null whenever the menu is closed.
 * Touch and key dispatch close an open menu before doing anything else. The menu's listener starts
 * the upgrade check and download flow or opens the settings, about, feedback and QR screens.
 * Analytics sessions follow onStart and onStop.
 */
package com.zenlanor.muslim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.client.UpAndAuLib.UlibDownloadListener;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryCallback;
import com.zenlanor.client.UpAndAuLib.UpgradeAndAuxiliaryLib;
import com.zenlanor.client.UpAndAuLib.protocol.ULibResponse;
import com.zenlanor.client.UpAndAuLib.utils.ManifestUtil;
import com.zenlanor.client.UpAndAuLib.utils.NetworkUtil;
import com.zenlanor.client.UpAndAuLib.utils.PackageUtil;
import com.zenlanor.muslim.analytics.AnalyticsTracker;
import com.zenlanor.muslim.settings.SettingsActivity;
import com.zenlanor.muslim.util.BitmapUtils;
import com.zenlanor.muslim.util.FileSizeFormat;
import com.zenlanor.muslim.util.Logger;
import com.zenlanor.muslim.util.PrefsStore;
import com.zenlanor.muslim.util.ShareUtil;
import com.zenlanor.muslim.util.StorageUtils;
import com.zenlanor.muslim.util.SystemUtils;
import com.zenlanor.muslim.view.AlertBuilder;
import com.zenlanor.muslim.view.AlertDialog2;

import java.io.File;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Null until setContentView runs, and stays null when the layout has no title_tv, so every use
     * checks it first.
     */
    private TextView titleText;

    private ImageView rightIcon1;

    private ImageView shareIcon;

    private ImageView moreIcon;

    /**
     * Non-null only while the menu is on screen: showPopupMenu sets it and dismissPopupMenu clears
     * it, so its nullness serves as the open/closed flag for clicks, touches and keys.
     */
    PopupWindow popupWindow;

    /**
     * Set to true only by showMoreButton when the more icon exists. It decides whether the menu
     * key may open the popup.
     */
    private boolean moreEnabled;

    /**
     * Becomes true on the main thread once the worker thread has found or written app_image.png.
     * While it is false, shareApp renders the image itself before sharing.
     */
    boolean imageReady;

    /**
     * Created during construction with no explicit looper, so it uses the constructing thread's
     * looper, which for an activity is the main thread. The flag is therefore written on the UI
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent only by the worker thread in setContentView, and only after the file check
                // and write finished without throwing.
                case 100:
                    imageReady = true;
                    break;
            }

        }
    };
    
    public BaseFragmentActivity(){
    	super();
    }

    @Override
    public void setContentView(int layoutId) {
        // The layout is inflated first so that the findViewById lookups below can see the title
        // bar views.
        super.setContentView(layoutId);
        // Each lookup returns null when the layout lacks that ID, which is why every helper below
        // checks for null before using a view.
        rightIcon1 = (ImageView) findViewById(R.id.title_right_iv1);
        shareIcon = (ImageView) findViewById(R.id.title_right_iv2);
        moreIcon = (ImageView) findViewById(R.id.title_right_iv3);
        titleText = (TextView) findViewById(R.id.title_tv);

        // The share and more buttons are set up for every subclass. The back button and hiding
        // rightIcon1 are left to subclasses through the protected helpers.
        showShareButton();
        showMoreButton();
        // Bitmap decoding and the disk write run off the UI thread. A new thread starts on every
        // call to setContentView.
        new Thread() {
            @Override
            public final void run() {
                try {
                    File file = new File(StorageUtils.getPhotoDir() +"/app_image.png");
                    // An existing file is reused, so the image is only rendered when the file is
                    // absent from the photo directory.
                    if(!file.exists()){
                        Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.title_share);
                        // One layer, the decoded resource, is passed at offsets 0 and 0 on a
                        // canvas with the same width and height as the source.
                        Bitmap bitmap = BitmapUtils.composeBitmap(source.getWidth(), source.getHeight(), new Bitmap[] { source },
                                new int[] { 0 }, new int[] { 0 });
                        StorageUtils.saveBitmap(StorageUtils.getPhotoDir(), "app_image", bitmap, ".png");
                    }
                    // This is skipped when anything above throws. The flag then stays false and
                    // shareApp renders the image synchronously instead.
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    // Failures are only logged. Nothing is retried here.
                    Logger.logInfo(e.toString());
                }
            }
        }.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
    }

	@Override
    protected void onStart(){
        super.onStart();
        // startSession here and endSession in onStop bracket each period in which the activity is
        // visible.
        AnalyticsTracker.getInstance().getTracker().startSession(this);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
        AnalyticsTracker.getInstance().getTracker().endSession(this);
    }
    
    @Override
    public void setTitle(int resid) {
        // Calls made before setContentView find titleText null and have no effect.
        if (titleText != null) {
            titleText.setText(resid);
        }
    };

    /**
     * Shows the back arrow as the title's left drawable and makes the whole title text finish the
     * activity when tapped. It only works after setContentView has found titleText.
     */
    protected final void showBackButton() {
        if (titleText != null) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
            titleText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	BaseFragmentActivity.this.finish();
                }
            });
        }
    }

    protected final void hideRightIcon1() {
        if (rightIcon1 != null) {
            rightIcon1.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the third right icon with the more image and marks the menu as enabled. The click
     * toggles the popup based on whether popupWindow is null.
     */
    protected final void showMoreButton() {
        if (moreIcon != null) {
            moreEnabled = true;
            moreIcon.setImageResource(R.drawable.ic_more);
            moreIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // An open menu is closed here without logging an event. Only the open action
                    // records main_setting.
                    if (null == popupWindow) {
                        showPopupMenu(); // 显示窗口
                        AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "main_setting", null, 1);
                    } else {
                        // 隐藏窗口，如果设置了点击窗口外小时即不需要此方式隐藏
                        dismissPopupMenu();
                    }
                }
            });
        }
    }
    
    

    /**
     * Inflates the menu with the application context, sets its width from a dimension and lets its
     * height wrap. It routes all five entries to menuClickListener, which closes the menu after
     * handling a tap.
     */
    private void showPopupMenu() {
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.main_popup_window, null);

        // 创建popwindow对象
        popupWindow = new PopupWindow(view, (int) getResources().getDimension(R.dimen.setting_popup_width), LayoutParams.WRAP_CONTENT);

        // 设置popwindow中的点击事件
        view.findViewById(R.id.main_upgrade_btn).setOnClickListener(menuClickListener);
        view.findViewById(R.id.main_setting_btn).setOnClickListener(menuClickListener);
        view.findViewById(R.id.main_about_btn).setOnClickListener(menuClickListener);
        view.findViewById(R.id.main_qrcode_rl).setOnClickListener(menuClickListener);
        view.findViewById(R.id.main_feedback_btn).setOnClickListener(menuClickListener);

        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Positioned from the top-right corner using offsets from dimension resources. moreIcon
        // supplies the window to attach to.
        popupWindow.showAtLocation(moreIcon, Gravity.RIGHT | Gravity.TOP, (int) getResources().getDimension(R.dimen.setting_popup_xoff), (int) getResources()
                .getDimension(R.dimen.setting_popup_yoff));

        // Neither focusable nor outside-touchable, so keys and outside touches still reach this
        // activity, whose onKeyDown and dispatchTouchEvent close the menu.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // update() applies the focus and touch flags, which were changed after the window was
        // already showing.
        popupWindow.update();
        // 设置popwindow的动画效果
        if (view != null) {
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            view.startAnimation(animation);
        }
    }

    /**
     * Returns true only when a menu was actually open. Callers use this to decide whether to
     * consume the event that closed it.
     */
    private boolean dismissPopupMenu() {
        boolean dismissed = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
            dismissed = true;
            popupWindow = null;
        }

        return dismissed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch that closes an open menu is consumed and never reaches the views below. For
        // example, a down event is swallowed, but the rest of that gesture goes to super because
        // popupWindow is now null.
        if (dismissPopupMenu()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the popup only if showMoreButton enabled it. Otherwise, or when the
        // popup is open, it just tries to close it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {// 显示隐藏窗口
            if (null == popupWindow && moreEnabled) {
                showPopupMenu(); // 显示窗口
            } else {// 隐藏窗口
                dismissPopupMenu();
            }
        } else {
            /*
             * 如果窗口存在，先隐藏 再次点击返回或menu键才退出activity
             */
            if (dismissPopupMenu()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts the share image on the second right icon. The tap shares the app and then logs
     * main_share.
     */
    protected final void showShareButton() {
        if (shareIcon != null) {
            shareIcon.setImageResource(R.drawable.ic_share);
            shareIcon.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    shareApp();
                    AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "main_share", null, 1);
                }
            });
        }
    }
    
    /**
     * When the background image is not confirmed yet, renders and saves it on the calling thread
     * so that the shared path exists. This does not set imageReady, so repeated taps render again
     * until the handler message arrives.
     */
    protected final void shareApp(){
    	if(!imageReady){
    		Bitmap source = BitmapFactory.decodeResource(getResources(), R.drawable.title_share);
            Bitmap bitmap = BitmapUtils.composeBitmap(source.getWidth(), source.getHeight(), new Bitmap[] { source },
                    new int[] { 0 }, new int[] { 0 });
            StorageUtils.saveBitmap(StorageUtils.getPhotoDir(), "app_image", bitmap, ".png");
    	}
        // The share text comes from title_share_text. The path below must match the file written
        // by setContentView's worker thread.
        String content = BaseFragmentActivity.this.getResources().getString(R.string.title_share_text);
        ShareUtil.share(BaseFragmentActivity.this, "", content, StorageUtils.getPhotoDir() + "/app_image.png", 1);
    }

    /**
     * One listener serves all menu entries and tells them apart by view ID. Every branch ends at
     * dismissPopupMenu, so any tap on an entry also closes the menu.
     */
    private OnClickListener menuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_upgrade_btn: {
                    final Context ctx = BaseFragmentActivity.this;
                    // With no network, no check runs. The dialog offers to open system settings,
                    // or to cancel.
                    if (!NetworkUtil.isNetworkAvailable(ctx)) {
                        AlertBuilder builder = new AlertBuilder(ctx);
                        builder.setMessage(R.string.upgrade_net_not_connected);
                        builder.setPositiveButton(R.string.upgrade_net_set, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SystemUtils.openSettings(ctx.getApplicationContext());
                            }
                        });
                        builder.setNegativeButton(R.string.upgrade_enable_cancel, null);
                        builder.create().show();
                    } else {
                    	
                        // Builds with this channel ID never use the in-app sync and go to a store
                        // page instead. If the helper cannot be used, a view intent for a store
                        // URL is built from the package name, and any failure to start it is
                        // caught and ignored.
                        if(ManifestUtil.getChannelID(ctx) == 1001){
                            if (PackageUtil.isGPAvailable(ctx)) {
                            	PackageUtil.gotoGP(ctx);
                            } else {
                                try {
                                    Intent gpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
                                    ctx.startActivity(gpIntent);
                                } catch (Exception e) {
                                }
                            }
                        }else{
                        	// For other channels, a checking dialog is built. Its progress bar is
                        	// hidden and the image spins with a linear interpolator so the
                        	// rotation runs at a constant speed.
                        	final Context context = BaseFragmentActivity.this;
                        	AlertBuilder builder = new AlertBuilder(context);
                        	View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_downloading, null);
                        	builder.setCustomView(view);
                        	final ProgressBar pb = (ProgressBar) view.findViewById(R.id.dialog_content_progressbar);
                        	pb.setVisibility(View.GONE);
                        	final TextView tv = (TextView) view.findViewById(R.id.dialog_content_tv);
                        	tv.setText(R.string.upgrade_checking);
                        	final ImageView progressImage = (ImageView) view.findViewById(R.id.dialog_content_progress);
                        	Animation animation = AnimationUtils.loadAnimation(context, R.anim.load_rotate);
							LinearInterpolator lin = new LinearInterpolator();
							animation.setInterpolator(lin);
							progressImage.startAnimation(animation);
                        	builder.setUpgradeIcon();
                            builder.setTitle(context.getString(R.string.upgrade_dialog_title));

                            // The dialog is created before sync is called so that the callback can
                            // dismiss it. The Cancel button is added afterwards, because it needs
                            // syncId, and applyTo attaches it.
                            final AlertDialog2 pd = builder.create();
                           // sync returns an ID that the Cancel button passes to shutoff. UI work
                           // inside the callback goes through runOnUiThread, whatever thread
                           // delivers it.
                           final long syncId =  UpgradeAndAuxiliaryLib.getInstance().sync(context, new UpgradeAndAuxiliaryCallback() {
                                public void onCallback(final ULibResponse result) {
                                    pd.dismiss();
                                    // A null response is reported with the network error toast. No
                                    // further dialog is shown.
                                    if (null == result) {
                                        Activity ctx = (Activity) context;
                                        ctx.runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(context, R.string.upgrade_network_error, Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    } else if (result != null && result.isUpdate()) {
                                        Activity ctx = (Activity) context;
                                        ctx.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // When the Runnable runs, the prompt is dropped if
                                                // the activity is finishing or the network has gone
                                                // away.
                                                if (ctx.isFinishing() || !NetworkUtil.isNetworkAvailable(ctx)) {
                                                    return;
                                                }
                                                AlertBuilder builder = new AlertBuilder(ctx);
                                                builder.setTitle(R.string.upgrade_enable_title);
                                                View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_notify, null);
                                                builder.setCustomView(view);
                                                final CheckBox cb = (CheckBox) view.findViewById(R.id.dialog_content_cb);
                                                // The choice is stored per current version code. A
                                                // checked box saves false for the upgrade alert and
                                                // an unchecked box saves true.
                                                cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                                	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                									if(isChecked){
                										PrefsStore.setUpgradeAlert(ManifestUtil.getVersionCode(context), false);
                									}else{
                										PrefsStore.setUpgradeAlert(ManifestUtil.getVersionCode(context), true);
                									}
                								}
                                                });
                                                TextView upgradeTv = (TextView) view.findViewById(R.id.dialog_content_tv4);
                                                upgradeTv.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														// Tapping the label toggles the checkbox, which
														// triggers the same listener that saves the
														// preference.
														cb.setChecked(!cb.isChecked());
													}
												});
                                                TextView tv1 = (TextView) view.findViewById(R.id.dialog_content_tv1);
                                                // Shows the version tag, a value label, a colon and
                                                // then the version name taken from the response.
                                                tv1.setText(context.getResources().getString(R.string.upgrade_enable_versiontag)
                                                        + context.getResources().getString(R.string.upgrade_enable_versionvalue) + ":" + result.getmVersionName());
                                                TextView tv2 = (TextView) view.findViewById(R.id.dialog_content_tv2);
                                                tv2.setText(FileSizeFormat.formatSizeShort(result.getmSize()));
                                                TextView tv3 = (TextView) view.findViewById(R.id.dialog_content_tv3);
                                                tv3.setText(result.getmDescription());
                                                builder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // For a forced update, Cancel kills the process, so
                                                        // the app cannot go on without the new version.
                                                        if (result.isForceUpdate()) {
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                        }
                                                    }
                                                });
                                                builder.setPositiveButton(R.string.upgrade_enable_upgrade, new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // An empty path from findApkCache means nothing is
                                                        // cached, so a download starts. Otherwise the cached
                                                        // APK is installed straight away.
                                                        String apkPath = UpgradeAndAuxiliaryLib.getInstance().findApkCache(context, result);

                                                        if (TextUtils.isEmpty(apkPath)) {
                                                            Activity ctx = (Activity) context;
                                                            ctx.runOnUiThread(new Runnable() {
                                                                public void run() {
                                                                    AlertBuilder builder = new AlertBuilder(ctx);
                                                                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_downloading, null);
                                                                    builder.setCustomView(view);
                                                                    view.findViewById(R.id.dialog_content_progress).setVisibility(View.GONE);
                                                                    final ProgressBar pb = (ProgressBar) view.findViewById(R.id.dialog_content_progressbar);
                                                                    
                                                                    final TextView tv = (TextView) view.findViewById(R.id.dialog_content_tv);
                                                                    tv.setText(R.string.upgrade_downloading_apk);

                                                                    builder.setUpgradeIcon();
                                                                    builder.setTitle(R.string.upgrade_dialog_title);
                                                                    builder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                            // Reads the downloadId field at the moment of the
                                                                            // tap. By then the download call below has assigned
                                                                            // it, so shutoff targets the running download.
                                                                            UpgradeAndAuxiliaryLib.getInstance().shutoff(downloadId);
                                                                        }
                                                                    });
                                                                    final Dialog dialog = builder.create();
                                                                    // The ID is kept in a field rather than a local, so
                                                                    // that the Cancel listener created above can read
                                                                    // it.
                                                                    downloadId = UpgradeAndAuxiliaryLib.getInstance().download(context, result, new UlibDownloadListener() {
                                                                        public void onPublish(long rate, long total) {
                                                                            // The long values are cast to int. The maximum is
                                                                            // reset on every callback, so each update reflects
                                                                            // the total currently reported.
                                                                            pb.setMax((int) total);
                                                                            pb.setProgress((int) rate);
                                                                        }

                                                                        public void onFinish(String path) {
                                                                            dialog.dismiss();
                                                                            // An empty path at the end means the download
                                                                            // failed, and the user gets the network error toast
                                                                            // instead of an install.
                                                                            if (!TextUtils.isEmpty(path)) {
                                                                                PackageUtil.installLocalApk(context, path);
                                                                            } else {
                                                                                Activity ctx = (Activity) context;
                                                                                ctx.runOnUiThread(new Runnable() {
                                                                                    public void run() {
                                                                                        Toast.makeText(context, R.string.upgrade_network_error, Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });
                                                                    // Not cancelable, so the dialog closes only through
                                                                    // Cancel or when the download finishes.
                                                                    dialog.setCancelable(false);
                                                                    dialog.show();
                                                                }
                                                            });
                                                        } else {
                                                            PackageUtil.installLocalApk(context, apkPath);
                                                        }
                                                    }
                                                });
                                                // Counts how many times the prompt has been shown
                                                // for this version. Starting from 0, the first three
                                                // prompts hide the don't-remind row and store 1, 2
                                                // and 3. From the fourth prompt the count is 3,
                                                // which is greater than 2, so the row is shown and
                                                // the count stops growing.
                                                long cVersionCode = ManifestUtil.getVersionCode(context);
                                                int hasAlert = PrefsStore.getUpgradeIgnoreTime(cVersionCode);
                                                if(hasAlert > 2){
                                                	view.findViewById(R.id.dialog_content_lllayout).setVisibility(View.VISIBLE);
                                                }else{
                                                	view.findViewById(R.id.dialog_content_lllayout).setVisibility(View.GONE);
                                                	hasAlert = hasAlert+1;
                                                	PrefsStore.setUpgradeIgnore(cVersionCode, hasAlert);
                                                }
                                                // The prompt cannot be dismissed with back, so the
                                                // user has to choose Cancel or Upgrade.
                                                builder.setCancelable(false);
                                                builder.create().show();
                                            }
                                        });
                                    } else {
                                        // A non-null response without an update gets a cancelable
                                        // dialog saying no upgrade is needed.
                                        Activity ctx = (Activity) context;
                                        ctx.runOnUiThread(new Runnable() {
                                            public void run() {
                                                AlertBuilder builder = new AlertBuilder(context);
                                                builder.setTitle(R.string.upgrade_enable_title);
                                                builder.setMessage(R.string.upgrade_no_necessary);
                                                builder.setCancelable(true);
                                                builder.setPositiveButton(R.string.ok, null);
                                                builder.create().show();
                                            }
                                        });
                                    }
                                }
                            });
                            // Cancelling while the check runs passes syncId to shutoff to stop the
                            // sync request.
                            builder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    UpgradeAndAuxiliaryLib.getInstance().shutoff(syncId);
                                }
                            });
                            builder.setCancelable(false);
                            builder.applyTo(pd);
                            pd.show();
                        	
                        }
                    }

                    // Logged for every tap on upgrade, whichever branch ran above.
                    AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "set_upgrade", null, 1);
                    break;
                }
                // Settings, about and feedback each open their own activity. Feedback is the only
                // one of these that logs no analytics event.
                case R.id.main_setting_btn:
                    startActivity(new Intent(BaseFragmentActivity.this, SettingsActivity.class));
                    AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "set_settings", null, 1);
                    break;
                case R.id.main_about_btn:
                    startActivity(new Intent(BaseFragmentActivity.this, AboutActivity.class));
                    AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "set_about", null, 1);
                    break;
                case R.id.main_feedback_btn:
                    startActivity(new Intent(BaseFragmentActivity.this, FeedBackActivity.class));
                    break;
                case R.id.main_qrcode_rl:

                    AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "view_totalshare", null, 1);

                    // The AlertDialog is shown before its window content is replaced, because
                    // showing it is what installs its default layout, which would otherwise
                    // overwrite the QR view.
                    final AlertDialog dialog = new AlertDialog.Builder(BaseFragmentActivity.this).create();
                    View view = LayoutInflater.from(BaseFragmentActivity.this).inflate(R.layout.dialog_qrcode, null);
                    dialog.show();

                    dialog.getWindow().setContentView(view);

                    // The lookup goes through the dialog's window, since the QR layout now lives
                    // there. The finish view closes the dialog.
                    dialog.getWindow().findViewById(R.id.finish).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }

                    });

                    AnalyticsTracker.getInstance().getTracker().trackEvent("ui_action", "total_share", null, 1);
                    break;
            }

            // Closes the menu after any entry, including the upgrade entry, whose dialogs stay on
            // screen.
            dismissPopupMenu();
        }
    };
    
    /**
     * Stays at -1 until a download starts. A later download overwrites it, and the Cancel listener
     * reads it when tapped.
     */
    long downloadId = -1;
}
