/*
 * Builds and immediately shows a share dialog whose grid lists apps that can receive a share.
 * showShare or showImageShare then loads the targets, stores what to send and sizes the grid.
 * ShareAdapter reads the package-private fields directly when it binds cells and when a cell is
 * tapped, so the fields must be set before the list is refreshed. Icons loaded by the adapter are
 * gathered in drawables and detached by clearDrawables on dismiss, on cancel or from the cancel
 * button.
 */
package com.zenlanor.muslim.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.muslim.R;
import com.zenlanor.muslim.util.ShareUtil;

import java.util.ArrayList;
import java.util.List;

public final class ShareDialog {
    Dialog dialog;
    Context context;
    private View contentView;
    private TextView cancelView;
    private GridView gridView;
    List<ResolveInfo> resolveInfos;
    private ShareAdapter adapter;
    List<Drawable> drawables = new ArrayList<Drawable>();
    
    String subject;
    String text;
    String imagePath;
    int shareType;
    int imageIndex;
    
    public ShareDialog(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog = new Dialog(context, R.style.share_dialog);
        dialog.getWindow().setWindowAnimations(R.style.share_dialog_anim);
        // The dialog is shown before its content view is set, so the constructor alone puts it on
        // screen.
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                clearDrawables();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                clearDrawables();
            }
        });
        
        contentView = inflater.inflate(R.layout.share_layout, null);
        dialog.setContentView(contentView);
        gridView = (GridView) contentView.findViewById(R.id.share_gridview);
        cancelView = (TextView) contentView.findViewById(R.id.cancel_tv);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearDrawables();
            }
        });
        // Starts empty so the adapter can count items before either show method runs.
        resolveInfos = new ArrayList<ResolveInfo>();
        adapter = new ShareAdapter(this);
        gridView.setAdapter(adapter);
    }
    
    public void showShare(String subject, String text, String imagePath, int shareType) {
        this.text = text;
        this.subject = subject;
        this.imagePath = imagePath;
        this.shareType = shareType;
        
        // Without an image, the targets are the activities accepting text/plain ACTION_SEND; with
        // one, ShareUtil decides the list.
        if (imagePath == null || imagePath.equals("")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("text/plain");
            resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        } else {
            resolveInfos = ShareUtil.queryShareTargets(context);
        }
        if (resolveInfos != null) {
            // Scans from the end and removes only the last entry for the excluded package, then
            // stops.
            for (int i = resolveInfos.size() - 1; i >= 0; i--) {
                if ("com.zenlanor.privacysecurity".equals(resolveInfos.get(i).activityInfo.packageName)) {
                    resolveInfos.remove(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Only 1 to 4 targets shrink the grid: the height is item height times count over 2,
        // truncated. Example: 75 px items and 3 targets give 112 px. With 0 or 5 or more targets
        // the layout height is left as it is.
        if ((resolveInfos != null) && (resolveInfos.size() < 5) && (resolveInfos.size() > 0)) {
            float height = context.getResources().getDimension(R.dimen.share_item_height);
            height = (int) (height * resolveInfos.size() / 2);
            ViewGroup.LayoutParams lp = gridView.getLayoutParams();
            lp.height = (int) height;
            gridView.setLayoutParams(lp);
        }
    }
    
    public void showImageShare(String imagePath, int imageIndex) {
        this.imagePath = imagePath;
        // Only the image fields and type change; subject and text keep their earlier values, which
        // type 3 does not use.
        shareType = 3;
        this.imageIndex = imageIndex;
        resolveInfos = ShareUtil.queryShareTargets(context);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (int i = resolveInfos.size() - 1; i >= 0; i--) {
                if ("com.zenlanor.privacysecurity".equals(resolveInfos.get(i).activityInfo.packageName)) {
                    resolveInfos.remove(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (resolveInfos != null && resolveInfos.size() < 5 && resolveInfos.size() > 0) {
            float height = context.getResources().getDimension(R.dimen.share_item_height);
            height = (int) (height * resolveInfos.size() / 2);
            ViewGroup.LayoutParams lp = gridView.getLayoutParams();
            lp.height = (int) height;
            gridView.setLayoutParams(lp);
        }
    }
    
    public void clearDrawables() {
        if (drawables != null) {
            for (int i = 0; i < drawables.size(); ++i) {
                Drawable drawable = drawables.get(i);
                if (drawable != null) {
                    // Detaching the callback stops each icon from keeping a reference to its view;
                    // the list is emptied afterwards, so repeated calls are harmless.
                    drawable.setCallback(null);
                }
            }
        }
        drawables.clear();
    }
}
