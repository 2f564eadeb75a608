/*
 * A plain holder of settings that AlertBuilder fills and apply then copies onto an
 * AlertController. Null or zero values are skipped so the controller keeps its own values, except
 * contentBackgroundRes, which is always passed on. Each dismiss flag is copied only together with
 * its button's text, and the padding flag decides which custom-view setter is used.
 */
package com.zenlanor.muslim.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;

public final class AlertParams
{
  public final Context context;
  public final LayoutInflater inflater;
  public boolean cancelable;
  public DialogInterface.OnCancelListener cancelListener;
  public DialogInterface.OnKeyListener keyListener;
  public CharSequence title;
  public int iconId = 0;
  public CharSequence message;
  public CharSequence button2Text;
  public CharSequence button1Text;
  public int contentBackgroundRes = 0;
  public int button2Background = 0;
  public int button1Background = 0;
  public int button2TextColor = 0;
  public int button1TextColor = 0;
  public ColorStateList button1TextColors;
  public DialogInterface.OnClickListener button2Listener;
  public DialogInterface.OnClickListener button1Listener;
  public boolean dismissOnButton1 = true;
  public boolean dismissOnButton2 = true;
  public View customView;
  public boolean hasCustomPadding = false;
  public int customPaddingLeft;
  public int customPaddingTop;
  public int customPaddingRight;
  public int customPaddingBottom;
  public boolean cancelOnTouchOutside = true;

  public AlertParams(Context context) {
    this.context = context;
    // Dialogs are cancelable until setCancelable(false) is called on the builder.
    this.cancelable = true;
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }
	//开始设置参数
  public final void apply(AlertController dialog)
  {
    if (this.iconId != 0)
      dialog.setIcon(this.iconId);
    if (this.title != null)
      dialog.setTitle(this.title);
    if (this.message != null)
      dialog.setMessage(this.message);
    // The fourth argument is null, so a button with text but no listener gets no message and a
    // click on it sends only the follow-up dialog message.
    if (this.button1Text != null) {
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.button1Text, this.button1Listener, null);

      dialog.dismissOnButton1 = this.dismissOnButton1;
    }
    if (this.button2Text != null) {
      dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.button2Text, this.button2Listener, null);

      dialog.dismissOnButton2 = this.dismissOnButton2;
    }
    if (this.button2Background != 0) {
      dialog.setButton2Background(this.button2Background);
    }
    if (this.button1Background != 0) {
      dialog.setButton1Background(this.button1Background);
    }
    if (this.button2TextColor != 0) {
      dialog.setButton2TextColor(this.button2TextColor);
    }
    if (this.button1TextColor != 0) {
      dialog.setButton1TextColor(this.button1TextColor);
    }
    if (this.button1TextColors != null) {
      dialog.setButton1TextColors(this.button1TextColors);
    }
    // Always passed on, so a zero here replaces any background set directly on the controller
    // before apply.
    dialog.setContentBackground(this.contentBackgroundRes);
    // AlertBuilder.setCustomView always clears hasCustomPadding, so a builder-made dialog takes
    // the plain branch.
    if (this.customView != null)
      if (this.hasCustomPadding)
        dialog.setCustomViewWithPadding(this.customView, this.customPaddingLeft, this.customPaddingTop, this.customPaddingRight, this.customPaddingBottom);
      else
        dialog.setCustomView(this.customView);
  }
}
