/*
 * Fills ShareDialog's grid with one icon-and-label cell per resolved share target and sends the
 * share when a cell is tapped. It holds no state of its own: it reads the dialog's package-private
 * fields (target list, context, subject, text, image path, share type, image index). It adds every
 * loaded icon to the dialog's drawables list so clearDrawables can detach it later. A tap
 * dismisses the dialog, then builds an ACTION_SEND intent whose content depends on shareType: 3
 * sends an image, 1 text, 2 text plus image, and any other value sends nothing.
 */
package com.zenlanor.muslim.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.muslim.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

final class ShareAdapter extends BaseAdapter {
    final ShareDialog shareDialog;

    ShareAdapter(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }

    @Override
    public int getCount() {
        // Reads the dialog's current list, which is why both show methods call
        // notifyDataSetChanged after replacing it.
        return shareDialog.resolveInfos.size();
    }

    @Override
    public Object getItem(int arg0) {
        return shareDialog.resolveInfos.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        // Recycled cells are rebound rather than reinflated; the click listener is replaced on
        // each bind, so it always uses this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(shareDialog.context).inflate(R.layout.share_item_view, null);
        }
        PackageManager pm = shareDialog.context.getPackageManager();
        RelativeLayout linear = (RelativeLayout) convertView.findViewById(R.id.share_item_ll);
        ImageView img = (ImageView) convertView.findViewById(R.id.share_app_img);
        TextView txt = (TextView) convertView.findViewById(R.id.share_app_tv);
        final ResolveInfo resolveInfo = shareDialog.resolveInfos.get(position);
        Drawable d = resolveInfo.loadIcon(pm);
        img.setImageDrawable(d);
        // Recorded on every bind, so a cell scrolled back into view adds its icon again; the list
        // is emptied only by clearDrawables.
        shareDialog.drawables.add(d);
        txt.setText(resolveInfo.loadLabel(pm));
        linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also triggers the dialog's dismiss listener, which calls
                // clearDrawables.
                shareDialog.dialog.dismiss();
                switch (shareDialog.shareType) {
                    case 3: // image only
                        ResolveInfo imageInfo = shareDialog.resolveInfos.get(position);
                        Intent imageIntent = new Intent(android.content.Intent.ACTION_SEND);
                        imageIntent.setComponent(new ComponentName(imageInfo.activityInfo.packageName, imageInfo.activityInfo.name));
                        // With an empty path the intent goes out with no type and no stream.
                        if (!TextUtils.isEmpty(shareDialog.imagePath)) {
                            File file = new File(shareDialog.imagePath);
                            if (file.exists() && file.isFile()) {
                                imageIntent.setType("image/jpeg");
                                imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            } else {
                                // The path is set but names no file, so a bundled card image
                                // chosen by imageIndex is saved as a JPEG in the app's files
                                // directory and shared instead; imageIndex must be 0 to 3.
                                // Example: imageIndex 2 writes card_edit_2.jpg at quality 100.
                                OutputStream out = null;
                                Bitmap image = null;
                                try {
                                    int[] imageIds = {
                                        R.drawable.card_edit_0,
                                        R.drawable.card_edit_1,
                                        R.drawable.card_edit_2,
                                        R.drawable.card_edit_3,
                                    };
                                    // Decoded, then copied to a mutable ARGB_8888 bitmap; the copy
                                    // is recycled in finally whether or not the write succeeds.
                                    image = BitmapFactory.decodeResource(shareDialog.context.getResources(), imageIds[shareDialog.imageIndex]).copy(Bitmap.Config.ARGB_8888, true);
                                    String shareImageName = shareDialog.context.getResources().getResourceEntryName(imageIds[shareDialog.imageIndex]) + ".jpg";
                                    out = shareDialog.context.openFileOutput(shareImageName, Context.MODE_WORLD_READABLE);
                                    image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                    
                                    // Type and stream are set only after the file is written; an
                                    // IOException leaves the intent without them.
                                    imageIntent.setType("image/jpeg");
                                    imageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareDialog.context.getFileStreamPath(shareImageName)));
                                } catch (IOException e) {
                                } finally {
                                    if (image != null && !image.isRecycled()) {
                                        image.recycle();
                                    }
                                }
                            }
                        }
                        shareDialog.context.startActivity(imageIntent);
                        break;
                    case 1: // text only
                        // For this one package the shared text is a fixed store-page address
                        // rather than subject and text. The intent targets the package rather than
                        // the tapped component.
                        if ("com.facebook.katana".equals(resolveInfo.activityInfo.packageName)) {
                            PackageManager packageManager = shareDialog.context.getPackageManager();
                            try {
                                // getApplicationInfo throws NameNotFoundException when the package
                                // is not installed; that is caught and logged, so nothing is sent.
                                if(packageManager.getApplicationInfo("com.facebook.katana", 0)!=null){
                                    Intent mIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    mIntent.setType("text/plain");
                                    mIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.zenlanor.muslim");
                                    mIntent.setPackage("com.facebook.katana");
                                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    shareDialog.context.startActivity(mIntent);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            
                        } else if ("com.tencent.mobileqq".equals(resolveInfo.activityInfo.packageName) || "com.tencent.mm".equals(resolveInfo.activityInfo.packageName)) {
                            // These two packages get subject and text only; any image path is
                            // ignored.
                            ResolveInfo info = shareDialog.resolveInfos.get(position);
                            Intent it = new Intent(android.content.Intent.ACTION_SEND);
                            it.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            it.setType("text/plain");
                            it.putExtra(Intent.EXTRA_SUBJECT, shareDialog.subject);
                            it.putExtra(Intent.EXTRA_TEXT, shareDialog.text);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareDialog.context.startActivity(it);
                        } else {
                            // Other targets get subject and text, plus the image as image/png when
                            // the path names an existing file; without one the intent carries no
                            // MIME type.
                            ResolveInfo info = shareDialog.resolveInfos.get(position);
                            Intent it = new Intent(android.content.Intent.ACTION_SEND);
                            it.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            if (!TextUtils.isEmpty(shareDialog.imagePath)) {
                                File file = new File(shareDialog.imagePath);
                                if (file.exists() && file.isFile()) {
                                    it.setType("image/png");
                                    it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                }
                            }
                            it.putExtra(Intent.EXTRA_SUBJECT, shareDialog.subject);
                            it.putExtra(Intent.EXTRA_TEXT, shareDialog.text);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shareDialog.context.startActivity(it);
                        }
                        break;
                    case 2: // text and image
                        // Same intent as the text-only fallback for other targets: the image is
                        // attached only when the path is an existing file.
                        ResolveInfo info = shareDialog.resolveInfos.get(position);
                        Intent it = new Intent(android.content.Intent.ACTION_SEND);
                        it.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                        if (!TextUtils.isEmpty(shareDialog.imagePath)) {
                            File file = new File(shareDialog.imagePath);
                            if (file.exists() && file.isFile()) {
                                it.setType("image/png");
                                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            }
                        }
                        it.putExtra(Intent.EXTRA_SUBJECT, shareDialog.subject);
                        it.putExtra(Intent.EXTRA_TEXT, shareDialog.text);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareDialog.context.startActivity(it);
                        break;
                    // An unknown shareType only dismisses the dialog.
                    default:
                        break;
                }
            }
        });
        return convertView;
    }
}
