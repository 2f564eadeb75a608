/*
 * Adds a shared title bar, an overflow popup menu, app sharing and an in-app upgrade flow to the
 * activities that extend it. setContentView looks up the optional title and icon views, wires the
 * share and overflow icons, and starts a worker thread that writes the share image and then posts
 * message 100 so messageHandler can mark it ready. While the popup is open, touches and key
 * presses close it first. checkForUpdate asks the upgrade library for a sync result and chains
 * dialogs: checking, then either the update prompt or "no update". The prompt leads to a cached
 * install or to a download whose id is kept in downloadId so the cancel button can stop it.
 */
package com.zenlanor.muslim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

/**
 * Subclasses must call setContentView(int) before any of the protected helpers, because every view
 * field stays null until then and each helper does nothing on null.
 */
public abstract class BaseActivity extends Activity{
    private TextView titleView;
    private ImageView rightIcon1, shareIcon, moreIcon;
    /**
     * Lets the menu key open the popup only when the layout has an overflow icon and hideMoreIcon
     * has not hidden it.
     */
    private boolean moreIconVisible = false;
    /**
     * Set only through messageHandler once the worker thread has made sure the share image exists;
     * while false, shareApp builds the image itself.
     */
    boolean shareImageReady;
    
    /**
     * Inflates the layout, then looks up the title text and the three right-hand icons by fixed
     * ids. Any of them can be missing from a given layout, so every later use checks for null.
     * Each call also starts a new share-image thread.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rightIcon1 = (ImageView)findViewById(R.id.title_right_iv1);                       
        shareIcon = (ImageView)findViewById(R.id.title_right_iv2);        
        moreIcon = (ImageView)findViewById(R.id.title_right_iv3);                                                                        
        this.titleView = (TextView)findViewById(R.id.title_tv);        
        // Must run after the lookups above, since initShareIcon reads shareIcon.
        initShareIcon();
        // The more icon is optional; moreIconVisible becomes true only when the layout has one, so
        // the menu key stays inert otherwise.
        if(null != moreIcon) {
            moreIconVisible = true;
            moreIcon.setImageResource(R.drawable.ic_more);
            moreIcon.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    // popupWindow is non-null exactly while the menu is shown, so a tap on the
                    // icon toggles the menu.
                    if (null == popupWindow) {
                        // 弹起popup
                        showPopupMenu();
                        AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_setting", null, 1);                    
                    } else {
                        dismissPopupMenu();                    
                    }
                }
            });
        }
        
        // 生成分享小图标
        Thread thread = new Thread() {
            // Builds the share image off the UI thread. If an exception ends the run, message 100
            // is never sent and shareImageReady stays false.
            public void run() {
                try {
                    // The path must match the one shareApp passes to ShareUtil; both use the photo
                    // dir plus "/app_image.png".
                    File file = new File(StorageUtils.getPhotoDir() + "/app_image.png");
                    // The file is written only once. Later runs find it on disk and go straight to
                    // the ready message.
                    if(!file.exists()){
                        Bitmap bmshare = BitmapFactory.decodeResource(getResources(), R.drawable.title_share);
                        // Draws the single share bitmap at offset (0,0) onto a bitmap of the same
                        // width and height, which gives a copy that can be saved as PNG.
                        Bitmap bm = BitmapUtils.composeBitmap(bmshare.getWidth(), bmshare.getHeight(),
                                new Bitmap[] { bmshare }, new int[] { 0 },
                                new int[] { 0 });    
                        StorageUtils.saveBitmap(StorageUtils.getPhotoDir(), "app_image", bm, ".png");                 
                    }
                    // Sent whether the file was just written or already existed. The flag is set
                    // on the handler's thread, not on this worker thread.
                    messageHandler.sendEmptyMessage(100);
                } catch (Exception e) {
                    Logger.logInfo(e.toString());
                }
            }
        };
        thread.start();         
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }
    
    /**
     * Title text goes to the custom title_tv instead of the window title; without that view, both
     * setTitle overloads do nothing.
     */
    @Override
    public void setTitle(int resId) {
        if(null != titleView)
            titleView.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        if(null != titleView)
            titleView.setText(title);
    }

    /**
     * Reports the activity start to the analytics tracker; onStop sends the matching stop event,
     * so the two calls stay paired with the lifecycle.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().getTracker().activityStart(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().getTracker().activityStop(this);
    }

    /**
     * Puts a back arrow at the left of the title text and makes a tap anywhere on the title finish
     * the activity. Does nothing if the layout has no title view.
     */
    protected final void initBackButton() {
        if(null != titleView ){
            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0);
            titleView.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } 
    }
    
    /**
     * These hide helpers only have an effect after setContentView has found the icons.
     */
    protected final void hideRightIcon1() {
        if(null != rightIcon1 )
            rightIcon1.setVisibility(View.GONE);
    }
    
    protected final void hideShareIcon() {
        if(null != shareIcon )
            shareIcon.setVisibility(View.GONE);
    }
    
    /**
     * Also clears moreIconVisible, so the menu key can no longer open the popup once the icon is
     * hidden.
     */
    protected final void hideMoreIcon() {
        if(null != moreIcon ){
            moreIconVisible = false;
            moreIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * 传入自定义分享侦听函数
     * @param listener
     */
    protected final void setShareClickListener(View.OnClickListener listener) {
        // Replaces the default shareApp listener that initShareIcon installed during
        // setContentView. For that reason it must be called after setContentView, or it does
        // nothing.
        if(null != shareIcon) { 
            shareIcon.setImageResource(R.drawable.ic_share);
            shareIcon.setOnClickListener(listener);
        }
    }
    
    /**
     * Doubles as the "menu is open" flag. It is set in showPopupMenu and cleared only by
     * dismissPopupMenu.
     */
    PopupWindow popupWindow;
    /**
     * A new popup and view are inflated on every open. All five entries share popupClickListener,
     * which dismisses the popup after handling the tap.
     */
    private void showPopupMenu(){
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View v = inflater.inflate(R.layout.main_popup_window, null);
        popupWindow = new PopupWindow(v, (int)getResources().getDimension(R.dimen.setting_popup_width), ViewGroup.LayoutParams.WRAP_CONTENT);    
        v.findViewById(R.id.main_upgrade_btn).setOnClickListener(popupClickListener);
        v.findViewById(R.id.main_setting_btn).setOnClickListener(popupClickListener);
        v.findViewById(R.id.main_about_btn).setOnClickListener(popupClickListener);
        v.findViewById(R.id.main_qrcode_rl).setOnClickListener(popupClickListener);
        v.findViewById(R.id.main_feedback_btn).setOnClickListener(popupClickListener);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // The popup is anchored to the top-right of the window that holds moreIcon, offset by the
        // dimension resources, not placed relative to the icon itself.
        popupWindow.showAtLocation(moreIcon, Gravity.TOP|Gravity.RIGHT, 
                (int)getResources().getDimension(R.dimen.setting_popup_xoff), (int)getResources().getDimension(R.dimen.setting_popup_yoff));
        // The popup takes no focus and ignores outside touches. Closing it on outside taps and key
        // presses is left to dispatchTouchEvent and onKeyDown.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.update();            
        if(null != v)
            v.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
    }
    
    /**
     * Returns true only when a popup was actually open, which lets callers consume the event that
     * closed it.
     */
    private boolean dismissPopupMenu() {
        boolean ishandled = false;
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
            ishandled = true;
        }
        return ishandled;
    }
    
    /**
     * Any touch while the popup is open only closes it and is consumed. The touch that opens it
     * arrives while popupWindow is still null, so it is passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dismissPopupMenu() ) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * The menu key toggles the popup but is still passed to super. Any other key first closes an
     * open popup and is then consumed, so for example Back closes the menu instead of the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (null == popupWindow && moreIconVisible) {
                // 弹起popup
                showPopupMenu();
            } else {
                dismissPopupMenu();
            }
        } else {
            // With no popup open, dismissPopupMenu returns false and the key goes to super as
            // usual.
            if (dismissPopupMenu()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Handles the five popup entries by view id. Upgrade, settings and about each send an
     * analytics event; feedback opens its screen without one.
     */
    private android.view.View.OnClickListener popupClickListener = new android.view.View.OnClickListener() {
        public final void onClick(View view) {
            switch (view.getId()) {
            case R.id.main_upgrade_btn:
                checkForUpdate();
                AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "set_upgrade", null, 1);
                break;                
            case R.id.main_setting_btn:                
                startActivity(new Intent(BaseActivity.this, SettingsActivity.class));
                AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "set_settings", null, 1);
                break;                        
            case R.id.main_about_btn:
                startActivity(new Intent(BaseActivity.this, AboutActivity.class));
                AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "set_about", null, 1);
                break;                    
            case R.id.main_feedback_btn:
                startActivity(new Intent(BaseActivity.this, FeedBackActivity.class));
                break;            
            case R.id.main_qrcode_rl:
                // The QR-code dialog is skipped while the activity is finishing. The total_share
                // event below is sent either way.
                if (!isFinishing()) {
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "view_totalshare", null, 1);
                    final AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this).create();
                    LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
                    View qrcodeView = inflater.inflate(R.layout.dialog_qrcode, null);
                    // show() comes before setContentView on the window, so the custom layout
                    // replaces the content the AlertDialog installs when it is first shown.
                    dialog.show();
                    dialog.getWindow().setContentView(qrcodeView);
                    dialog.getWindow().findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {                
                        @Override
                        public void onClick(View v) {
                             dialog.dismiss();                       
                        }
                    });
                }
                AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "total_share", null, 1);
            default:
                break;
            }
            // Runs after every entry, including unknown ids, so any tap inside the menu closes it.
            dismissPopupMenu();
        }
    };   
    
    /**
     * The default share action. Subclasses can swap it out through setShareClickListener.
     */
    protected final void initShareIcon() {
        if(null != shareIcon) { 
            shareIcon.setImageResource(R.drawable.ic_share);
            shareIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();    
                    AnalyticsTracker.getInstance().getTracker().sendEvent("ui_action", "main_share", null, 1);
                }
            });
        }
    }
    
    /**
     * Id of the APK download in progress, used by the cancel buttons to stop it. It starts at -1
     * before any download, and UpgradeNotifyCallback writes it as well, so the two flows share one
     * slot.
     */
    long downloadId = -1;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. What code 100 means is set only by the share-image thread.
     */
    Handler messageHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 100:
                shareImageReady = true;
                break;
            }
        };
    };    
    
    /**
     * If the background thread has not yet reported, the image is built and saved on the calling
     * thread so the file exists before ShareUtil reads it.
     */
    protected final void shareApp(){
        if(!shareImageReady){            
            Bitmap bmshare = BitmapFactory.decodeResource(getResources(), R.drawable.title_share);
            Bitmap bm = BitmapUtils.composeBitmap(bmshare.getWidth(), bmshare.getHeight(),
                    new Bitmap[] { bmshare }, new int[] { 0 },
                    new int[] { 0 });    
            StorageUtils.saveBitmap(StorageUtils.getPhotoDir(), "app_image", bm, ".png");        
        }
        String text = getResources().getString(R.string.title_share_text);
        ShareUtil.share(BaseActivity.this, "", text, StorageUtils.getPhotoDir() + "/app_image.png", 1);
    }
    
    /**
     * 升级跟提示功能
     */
    protected final void checkForUpdate() {
        // Without a network, only a dialog is shown that offers to open the system settings, and
        // the method returns before any upgrade request is made.
        if(!NetworkUtil.isNetworkAvailable(BaseActivity.this)) {
            if(!isFinishing()) {
                AlertBuilder alertBuilder = new AlertBuilder(BaseActivity.this);
                alertBuilder.setMessage(R.string.upgrade_net_not_connected);
                alertBuilder.setPositiveButton(R.string.upgrade_net_set, new DialogInterface.OnClickListener() {                
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        SystemUtils.openSettings(getApplicationContext());
                    }
                });
                alertBuilder.setNegativeButton(R.string.upgrade_enable_cancel, null);
                alertBuilder.create().show();
            }       
            return;    
        }
        // Only channel id 1001 is sent to the store; every other channel uses the in-app sync and
        // download flow below.
        if(ManifestUtil.getChannelID(BaseActivity.this) == 1001) {
            // GP渠道直接跳转到GP更新
            if (PackageUtil.isGPAvailable(BaseActivity.this)) {
                PackageUtil.gotoGP(BaseActivity.this);
            } else {
                // With no store app present, it falls back to viewing the store's web details page
                // for this package. A missing handler for the intent is caught and ignored.
                Intent intent = new Intent(
                        "android.intent.action.VIEW",
                        android.net.Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName()));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        } else {
            // Builds the "checking" dialog: the progress bar is hidden, and the rotating icon runs
            // with a linear interpolator so it spins at a steady speed.
            final AlertBuilder alertBuilder = new AlertBuilder(BaseActivity.this);
            LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
            final View dialogView = inflater.inflate(R.layout.dialog_upgrade_downloading, null);
            alertBuilder.setCustomView(dialogView);
            dialogView.findViewById(R.id.dialog_content_progressbar).setVisibility(View.GONE);
            ((TextView)dialogView.findViewById(R.id.dialog_content_tv)).setText(R.string.upgrade_checking);            
            // 升级中动画
            ImageView progressIcon = (ImageView)dialogView.findViewById(R.id.dialog_content_progress);
            Animation loadAnimation = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.load_rotate);
            LinearInterpolator lin = new LinearInterpolator();
            loadAnimation.setInterpolator(lin); 
            progressIcon.startAnimation(loadAnimation);            
            // 宣告dialog
            alertBuilder.setUpgradeIcon();
            alertBuilder.setTitle(getString(R.string.upgrade_dialog_title));
            // The dialog is created before the sync starts so the callback can dismiss it. It is
            // shown only at the end, after the cancel button is attached.
            final AlertDialog2 upgradeDialog = alertBuilder.create();            
            // sync returns an id right away, and the callback arrives later. A null response means
            // the request failed; otherwise isUpdate() picks the prompt or the "no update"
            // message.
            final long syncId = UpgradeAndAuxiliaryLib.getInstance().sync(BaseActivity.this, new UpgradeAndAuxiliaryCallback() {
                @Override
                public void onCallback(final ULibResponse response) {
                    // The checking dialog is closed before the branch, so it goes away in all
                    // three outcomes.
                    upgradeDialog.dismiss();
                    if (response == null) {
                        // 请求更新提示失败
                        runOnUiThread(new Runnable() {                        
                            @Override
                            public void run() {                          
                                Toast.makeText(BaseActivity.this, R.string.upgrade_network_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else if (response != null && response.isUpdate()) {
                        // This manual check shows the prompt regardless of the per-version "don't
                        // remind" preference that UpgradeNotifyCallback consults. It still gives
                        // up silently if the network has dropped by now.
                        runOnUiThread(new Runnable() {                        
                            @Override
                            public void run() {
                                // 存在更新
                                // 创建弹窗对话框
                                if(isFinishing() == false && isFinishing()== false){
                                    if (!NetworkUtil.isNetworkAvailable(BaseActivity.this)) {
                                        return;
                                    }
                                    AlertBuilder builder = new AlertBuilder(BaseActivity.this);
                                    builder.setTitle(R.string.upgrade_enable_title);                            
                                    LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
                                    View contentView = inflater.inflate(R.layout.dialog_upgrade_notify,
                                            null);
                                    builder.setCustomView(contentView);
                                    // 取消版本更新提示
                                    final CheckBox cb = (CheckBox)contentView.findViewById(R.id.dialog_content_cb);
                                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                                
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            // Ticking the box stores false for this installed
                                            // version code, which turns the automatic upgrade
                                            // reminder off; unticking turns it back on.
                                            PrefsStore.setUpgradeAlert(ManifestUtil.getVersionCode(BaseActivity.this), !isChecked);
                                        }
                                    });
                                    contentView.findViewById(R.id.dialog_content_tv4).setOnClickListener(new View.OnClickListener() {                                
                                        @Override
                                        public void onClick(View v) {
                                            // The label next to the checkbox toggles it, which
                                            // also runs the listener above.
                                            cb.setChecked(!cb.isChecked());
                                        }
                                    });
                                    // 版本号
                                    ((TextView)contentView.findViewById(R.id.dialog_content_tv1)).setText(getResources().getString(R.string.upgrade_enable_versiontag)
                                            +getResources().getString(R.string.upgrade_enable_versionvalue) +":"+ response.getmVersionName());
                                    // 版本大小
                                    ((TextView)contentView.findViewById(R.id.dialog_content_tv2)).setText(FileSizeFormat.formatSizeShort(response.getmSize()));
                                    // 版本描述
                                    ((TextView)contentView.findViewById(R.id.dialog_content_tv3)).setText(response.getmDescription());
    
                                    builder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {                                
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            // For a forced update, declining ends the app's own
                                            // process instead of just closing the prompt.
                                            if (response.isForceUpdate()) {
                                                // 强制更新，如果不更新则直接杀掉进程
                                                android.os.Process.killProcess(android.os.Process.myPid());
                                            }
                                        }
                                    });
                                    builder.setPositiveButton(R.string.upgrade_enable_upgrade, new DialogInterface.OnClickListener() {                                
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                            // 判断缓存中是否已经有合法的安装包
                                            final String path = UpgradeAndAuxiliaryLib.getInstance().findApkCache(BaseActivity.this, response);
                                            // The download dialog is built inside runOnUiThread
                                            // even though this click handler already runs on the
                                            // UI thread; it is skipped if the activity is
                                            // finishing.
                                            if(TextUtils.isEmpty(path)) {
                                                runOnUiThread(new Runnable() {                              
                                                    @Override
                                                    public void run() {
                                                        if(isFinishing() == false) {
                                                            AlertBuilder alertBuilder = new AlertBuilder(BaseActivity.this);
                                                            LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
                                                            View dialogView = inflater.inflate(R.layout.dialog_upgrade_downloading, null);
                                                            alertBuilder.setCustomView(dialogView);
                                                            dialogView.findViewById(R.id.dialog_content_progress).setVisibility(View.GONE);
                                                            ((TextView)dialogView.findViewById(R.id.dialog_content_tv)).setText(R.string.upgrade_downloading_apk);                                                     
                                                            alertBuilder.setUpgradeIcon();
                                                            alertBuilder.setTitle(R.string.upgrade_dialog_title);
                                                            
                                                            alertBuilder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {                                   
                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {
                                                                    arg0.dismiss();
                                                                    UpgradeAndAuxiliaryLib.getInstance().shutoff(downloadId);
                                                                }
                                                            });
                                                            final Dialog dialog = alertBuilder.create();
                                                            final ProgressBar pb = (ProgressBar)dialogView.findViewById(R.id.dialog_content_progressbar);
                                                            // The id returned here is stored before the dialog
                                                            // is shown, so the cancel button above stops this
                                                            // particular download.
                                                            downloadId = UpgradeAndAuxiliaryLib.getInstance().download(BaseActivity.this, 
                                                                    response, new UlibDownloadListener() {                                            
                                                                        @Override
                                                                        public void onPublish(long progress, long max) {
                                                                            // Both values are cast to int for the ProgressBar;
                                                                            // the bar fills as progress approaches max.
                                                                            pb.setMax((int) max);
                                                                            pb.setProgress((int) progress);
                                                                        }
                                       
                                                                        @Override
                                                                        public void onFinish(String file) {
                                                                            // The dialog closes on both outcomes. A non-empty
                                                                            // file path starts the installer, and an empty one
                                                                            // means the download failed.
                                                                            dialog.dismiss();
                                                                            if(!TextUtils.isEmpty(file)) {
                                                                                // 下载ok，启动安装页面
                                                                                PackageUtil.installLocalApk(BaseActivity.this, file);
                                                                            } else {
                                                                                // 下载失败
                                                                                runOnUiThread(new Runnable() {                                                          
                                                                                    @Override
                                                                                    public void run() {
                                                                                        Toast.makeText(BaseActivity.this, R.string.upgrade_network_error, Toast.LENGTH_SHORT).show();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }   
                                                                    });
                                                            dialog.setCancelable(false);
                                                            dialog.show();
                                                        }                                        
                                                    }
                                                });
                                            } else {
                                                // 直接触发自动安装后续过程
                                                PackageUtil.installLocalApk(BaseActivity.this, path);
                                            }           
                                        }                                    
                                    });
                                    // 判断当前版本是否不弹窗忽略窗口
                                    long versionCode = ManifestUtil.getVersionCode(BaseActivity.this);
                                    // Counts how many times the prompt has been shown for this
                                    // version code. Counts 0, 1 and 2 hide the "don't remind" row
                                    // and are stored as 1, 2 and 3. From the fourth prompt on,
                                    // count is 3, the row appears, and the count is no longer
                                    // raised.
                                    int count = PrefsStore.getUpgradeIgnoreTime(versionCode);
                                    if(count > 2) {
                                        contentView.findViewById(R.id.dialog_content_lllayout).setVisibility(View.VISIBLE);
                                    } else {
                                        contentView.findViewById(R.id.dialog_content_lllayout).setVisibility(View.GONE);
                                        PrefsStore.setUpgradeIgnore(versionCode, ++count);
                                    }
                                    // The prompt cannot be dismissed with Back or an outside tap;
                                    // the user must choose a button, which matters for forced
                                    // updates.
                                    builder.setCancelable(false);
                                    builder.create().show();
                                }                    
                            }
                        });
                    } else {
                        // 不存在更新
                        runOnUiThread(new Runnable() {                        
                            @Override
                            public void run() {
                                // Reached when the response is non-null and isUpdate() is false.
                                // It tells the user no upgrade is needed, unless the activity is
                                // finishing.
                                if(!isFinishing()) {
                                    AlertBuilder alertBuilder = new AlertBuilder(BaseActivity.this);
                                    alertBuilder.setTitle(R.string.upgrade_enable_title);
                                    alertBuilder.setMessage(R.string.upgrade_no_necessary);
                                    alertBuilder.setCancelable(true);
                                    alertBuilder.setPositiveButton(R.string.ok, null);
                                    alertBuilder.create().show();
                                }                    
                            }
                        });
                    }        
                }
            });
            // Added after sync so it can capture syncId. Cancelling stops that request, and the
            // callback is then not expected to fire.
            alertBuilder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 取消请求
                    UpgradeAndAuxiliaryLib.getInstance().shutoff(syncId);
                }
            });   
            alertBuilder.setCancelable(false);
            // applyTo copies the builder's settings, including this cancel button and the
            // non-cancelable flag, onto the dialog created before the sync started.
            alertBuilder.applyTo(upgradeDialog);   
            upgradeDialog.show();
        }                             
    }
}
