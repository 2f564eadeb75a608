/*
 * Collects dialog settings into an AlertParams through chained setters, then create builds an
 * AlertDialog2 with the stored theme and copies those settings onto its controller. Overloads that
 * take a resource id resolve the text through the params' context right away and store the
 * resulting CharSequence. applyTo copies the same settings onto an existing dialog's controller.
 * Only title, message and icon reach views that are already installed, so applyTo is fully
 * effective only before the dialog is first shown.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;

import com.zenlanor.muslim.R;

public final class AlertBuilder
{
  private final AlertParams params;
  private int theme;

  //设置style，主题
  public AlertBuilder(Context context) {
    this.params = new AlertParams(context);
    // Default theme; no method of this builder changes it.
    this.theme = R.style.AlertDialog;
  }

  //设置title
  public final AlertBuilder setTitle(int titleId) {
    this.params.title = this.params.context.getText(titleId);
    return this;
  }

  public final AlertBuilder setTitle(CharSequence title) {
    this.params.title = title;
    return this;
  }

  public final AlertBuilder setMessage(int messageId) {
    this.params.message = this.params.context.getText(messageId);
    return this;
  }
 
 //设置控件颜色
  public final AlertBuilder setButton1TextColors(ColorStateList colors) {
    this.params.button1TextColors = colors;
    return this;
  }

  public final AlertBuilder setMessage(CharSequence message) {
    this.params.message = message;
    return this;
  }

  public final AlertBuilder setUpgradeIcon()
  {
    this.params.iconId = R.drawable.ic_upgrade;
    return this;
  }
  
  
  //设置对话框 事件
  public final AlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener)
  {
    this.params.button1Text = this.params.context.getText(textId);
    this.params.button1Listener = listener;
    return this;
  }

  public final AlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
  {
    this.params.button1Text = text;
    this.params.button1Listener = listener;
    return this;
  }

  public final AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener)
  {
    this.params.button2Text = this.params.context.getText(textId);
    this.params.button2Listener = listener;
    return this;
  }

  public final AlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
    this.params.button2Text = text;
    this.params.button2Listener = listener;
    return this;
  }

  public final AlertBuilder setCancelable(boolean cancelable)
  {
    this.params.cancelable = cancelable;
    return this;
  }

  public final AlertBuilder setCustomView(View view)
  {
    this.params.customView = view;

    // Padding set earlier in the params is not applied, because apply uses setCustomView whenever
    // this flag is false.
    this.params.hasCustomPadding = false;
    return this;
  }

  public final AlertDialog2 create()
  {
    AlertDialog2 dialog = new AlertDialog2(this.params.context, this.theme);
    // The settings reach the controller before the dialog is shown, so installContent, which
    // onCreate calls, finds them already stored.
    this.params.apply(dialog.controller);
    dialog.setCancelable(this.params.cancelable);
    // This ties outside-touch cancelling to cancelable, but AlertDialog2.show sets it back to
    // false before showing.
    dialog.setCanceledOnTouchOutside(this.params.cancelable);
    // This is called even when cancelListener is null; the key listener, by contrast, is installed
    // only when one is set.
    dialog.setOnCancelListener(this.params.cancelListener);
    if (this.params.keyListener != null) {
      dialog.setOnKeyListener(this.params.keyListener);
    }
    return dialog;
  }

  public final void applyTo(AlertDialog2 dialog)
  {
    this.params.apply(dialog.controller);
  }
}
