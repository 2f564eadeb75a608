/*
 * Handles upgrade-library responses outside the manual menu check by turning a non-null response
 * into the same upgrade prompt that BaseActivity.checkForUpdate shows. A null response is ignored,
 * and no "no update" or error message is ever shown. The prompt appears only when the per-version
 * reminder preference allows it, the activity is not finishing and the network is up. Downloads
 * started from it store their id in the activity's downloadId field, the same slot the activity's
 * own flow uses.
 */
package com.zenlanor.muslim;

import android.content.DialogInterface;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zenlanor.muslim.util.FileSizeFormat;
import com.zenlanor.muslim.util.PrefsStore;
import com.zenlanor.muslim.view.AlertBuilder;

/**
 * Holds the activity for the whole callback, because every dialog, resource lookup and
 * runOnUiThread call goes through it.
 */
final class UpgradeNotifyCallback implements UpgradeAndAuxiliaryCallback {

    private final BaseActivity activity;
    
    UpgradeNotifyCallback(BaseActivity act) {
        this.activity = act;
    }
    
    @Override
    public void onCallback(final ULibResponse response) {
        // Any non-null response leads to the prompt path; isUpdate() is not consulted here.
        if (response != null) {
            activity.runOnUiThread(new Runnable() {                        
                @Override
                public void run() {
                    // The preference is keyed by the installed version code. Ticking the checkbox
                    // below makes it false, and then no further automatic prompts appear for that
                    // version.
                    if(PrefsStore.isUpgradeAlertNeeded(ManifestUtil.getVersionCode(activity))) {
                        // 创建弹窗对话框
                        if(activity.isFinishing() == false && activity.isFinishing()== false){
                            // If the network has dropped since the response arrived, the prompt is
                            // skipped without a message.
                            if (!NetworkUtil.isNetworkAvailable(activity)) {
                                return;
                            }
                            AlertBuilder builder = new AlertBuilder(activity);
                            builder.setTitle(R.string.upgrade_enable_title);                            
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            View contentView = inflater.inflate(R.layout.dialog_upgrade_notify,
                                    null);
                            builder.setCustomView(contentView);
                            // 取消版本更新提示
                            final CheckBox cb = (CheckBox)contentView.findViewById(R.id.dialog_content_cb);
                            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                                
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Checked means "don't remind", so the stored flag is the
                                    // inverse of the box.
                                    PrefsStore.setUpgradeAlert(ManifestUtil.getVersionCode(activity), !isChecked);
                                }
                            });
                            contentView.findViewById(R.id.dialog_content_tv4).setOnClickListener(new View.OnClickListener() {                                
                                @Override
                                public void onClick(View v) {
                                    cb.setChecked(!cb.isChecked());
                                }
                            });
                            // 版本号
                            ((TextView)contentView.findViewById(R.id.dialog_content_tv1)).setText(activity.getResources().getString(R.string.upgrade_enable_versiontag)
                                    +activity.getResources().getString(R.string.upgrade_enable_versionvalue) +":"+ response.getmVersionName());
                            // 版本大小
                            ((TextView)contentView.findViewById(R.id.dialog_content_tv2)).setText(FileSizeFormat.formatSizeShort(response.getmSize()));
                            // 版本描述
                            ((TextView)contentView.findViewById(R.id.dialog_content_tv3)).setText(response.getmDescription());

                            builder.setNegativeButton(R.string.upgrade_enable_cancel, new DialogInterface.OnClickListener() {                                
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    // Declining a forced update ends the app's process.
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
                                    final String path = UpgradeAndAuxiliaryLib.getInstance().findApkCache(activity, response);
                                    if(TextUtils.isEmpty(path)) {
                                        activity.runOnUiThread(new Runnable() {                              
                                            @Override
                                            public void run() {
                                                if(activity.isFinishing() == false) {
                                                    AlertBuilder alertBuilder = new AlertBuilder(activity);
                                                    LayoutInflater inflater = LayoutInflater.from(activity);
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
                                                            // Uses the activity's shared downloadId. That field
                                                            // is overwritten just below, so the cancel button
                                                            // stops the most recently started download.
                                                            UpgradeAndAuxiliaryLib.getInstance().shutoff(activity.downloadId);
                                                        }
                                                    });
                                                    final Dialog dialog = alertBuilder.create();
                                                    final ProgressBar pb = (ProgressBar)dialogView.findViewById(R.id.dialog_content_progressbar);
                                                    // Assigned on the UI thread before the dialog is
                                                    // shown, so the id is already in place if the user
                                                    // cancels.
                                                    activity.downloadId = UpgradeAndAuxiliaryLib.getInstance().download(activity, 
                                                            response, new UlibDownloadListener() {                                            
                                                                @Override
                                                                public void onPublish(long progress, long max) {
                                                                    // Both longs are cast to int for the ProgressBar,
                                                                    // which scales the fill by progress over max.
                                                                    pb.setMax((int) max);
                                                                    pb.setProgress((int) progress);
                                                                }
        
                                                                @Override
                                                                public void onFinish(String file) {
                                                                    // The dialog is closed first; then a non-empty path
                                                                    // starts the installer and an empty one shows the
                                                                    // network-error toast on the UI thread.
                                                                    dialog.dismiss();
                                                                    if(!TextUtils.isEmpty(file)) {
                                                                        // 下载ok，启动安装页面
                                                                        PackageUtil.installLocalApk(activity, file);
                                                                    } else {
                                                                        // 下载失败
                                                                        activity.runOnUiThread(new Runnable() {                                                          
                                                                            @Override
                                                                            public void run() {
                                                                                Toast.makeText(activity, R.string.upgrade_network_error, Toast.LENGTH_SHORT).show();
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
                                        PackageUtil.installLocalApk(activity, path);
                                    }           
                                }                                    
                            });
                            // 判断当前版本是否不弹窗忽略窗口
                            long versionCode = ManifestUtil.getVersionCode(activity);
                            int count = PrefsStore.getUpgradeIgnoreTime(versionCode);
                            // Same count rule as the manual check: the row appears only once the
                            // prompt has been shown three times for this version. While count is 2
                            // or less, it is raised by one per display.
                            if(count > 2) {
                                contentView.findViewById(R.id.dialog_content_lllayout).setVisibility(View.VISIBLE);
                            } else {
                                contentView.findViewById(R.id.dialog_content_lllayout).setVisibility(View.GONE);
                                PrefsStore.setUpgradeIgnore(versionCode, ++count);
                            }
                            // Non-cancelable, so Back cannot skip the decision; for a forced
                            // update, only Upgrade or ending the process remain.
                            builder.setCancelable(false);
                            builder.create().show();
                        }                    
                    }
                }
            });
        }
    }
}
