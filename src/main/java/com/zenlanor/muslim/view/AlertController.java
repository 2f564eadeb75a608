/*
 * Holds the content of a two-button alert and builds its views inside the dialog's window. Setters
 * store values in fields, and installContent, run from the dialog's onCreate, sets up the window,
 * inflates the layout, sizes it and pushes the stored values into the views, so most setters must
 * be called before it. Only setTitle, setIcon and setMessage also update views that have already
 * been found. Both buttons share one click listener, which sends the button's stored Message and
 * then, unless turned off for that button, a message with what 1 carrying the dialog to the
 * handler.
 */
package com.zenlanor.muslim.view;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanor.muslim.R;

public final class AlertController
{
  private ImageView iconView;
  private ScrollView scrollView;
  private TextView titleView;
  private TextView messageView;
  Button button1;
  Button button2;
  /**
   * These are template messages: onClick sends a copy made by Message.obtain, so the stored one
   * can be sent again on every click.
   */
  Message button1Message;
  Message button2Message;
  /**
   * For these ids and colors, zero means unset and installContent leaves the layout's default, so
   * a color value of 0 cannot be applied this way.
   */
  private int button1Background;
  private int button2Background;
  private int iconId;
  private ColorStateList button1TextColors;
  private int button1TextColor;
  private int button2TextColor;
  private View customView;
  private CharSequence title;
  private CharSequence message;
  private CharSequence button1Text;
  private CharSequence button2Text;
  final DialogInterface dialog;
  private final Window window;
  private int contentBackgroundRes = 0;
  private boolean hasCustomPadding = false;
  private int customPaddingLeft;
  private int customPaddingTop;
  private int customPaddingRight;
  private int customPaddingBottom;
  /**
   * When false, a click on that button still sends its own message but not the follow-up message
   * that carries the dialog.
   */
  boolean dismissOnButton1 = true;
  boolean dismissOnButton2 = true;

  Handler handler;

  public AlertController(DialogInterface dialog, Window window)
  {
    this.dialog = dialog;
    this.window = window;
    this.handler = new ButtonHandler(dialog);
  }

  /**
   * Depth-first search that scans children from last to first and returns true as soon as the view
   * or any descendant reports onCheckIsTextEditor; a view that is not a group and not an editor
   * gives false.
   */
  private static boolean hasTextEditor(View v)
  {
    boolean hasEditor = true;

    if (!v.onCheckIsTextEditor()) {
      if ((v instanceof ViewGroup)) {
        ViewGroup vg = (ViewGroup)v;
        int i = vg.getChildCount();
        while (i > 0) {
          i--;
          if (hasTextEditor(vg.getChildAt(i)))
          {
            return hasEditor;
          }
        }
      }
      hasEditor = false;
    }
    return hasEditor;
  }

  public final void installContent()
  {
    // The feature must be requested before setContentView.
    this.window.requestFeature(Window.FEATURE_NO_TITLE);
    // FLAG_ALT_FOCUSABLE_IM is set only when no custom view holds a text editor, so a dialog with
    // an input field keeps normal keyboard behaviour.
    if ((this.customView == null) || (!hasTextEditor(this.customView))) {
      this.window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    this.window.setContentView(R.layout.my_alert_dialog);

    DisplayMetrics dm = new DisplayMetrics();
    this.window.getWindowManager().getDefaultDisplay().getMetrics(dm);
    // The target width is 300 dp, so at a density of 2.0 it is 600 px.
    int dialogWidth = (int)(300.0F * dm.density);
    int screenWidth = dm.widthPixels;
    int screenHeight = dm.heightPixels;
    WindowManager.LayoutParams lp = this.window.getAttributes();
    // Both tests are strict, so a screen exactly 240 px wide or 320 px high uses the full screen
    // width.
    if ((screenWidth > 240) && (screenHeight > 320)) {
      lp.width = dialogWidth;
    } else {
      lp.width = screenWidth;
    }
    lp.gravity = Gravity.CENTER;
    this.window.setAttributes(lp);

    this.scrollView = ((ScrollView)this.window.findViewById(R.id.scrollView));
    if (this.scrollView != null) {
      this.scrollView.setFocusable(false);
    }

    this.messageView = ((TextView)this.window.findViewById(R.id.message));
    if (this.messageView != null) {
      if (this.message != null) {
        this.messageView.setText(this.message);
        this.window.findViewById(R.id.scrollView).setBackgroundDrawable(null);
      }
      // Backgrounds and text colors are applied only inside this block, that is only when the
      // layout has a message view; for button1 the color state list is set after the single color,
      // so it wins.
      if (this.contentBackgroundRes != 0) {
        this.window.findViewById(R.id.content_layout).setBackgroundResource(this.contentBackgroundRes);
      }
      if (this.button2Background != 0) {
        this.window.findViewById(R.id.button2).setBackgroundResource(this.button2Background);
      }
      if (this.button1Background != 0) {
        this.window.findViewById(R.id.button1).setBackgroundResource(this.button1Background);
      }
      if (this.button2TextColor != 0) {
        ((Button)this.window.findViewById(R.id.button2)).setTextColor(this.button2TextColor);
      }
      if (this.button1TextColor != 0) {
        ((Button)this.window.findViewById(R.id.button1)).setTextColor(this.button1TextColor);
      }
      if (this.button1TextColors != null) {
        ((Button)this.window.findViewById(R.id.button1)).setTextColor(this.button1TextColors);
      }
    }
    // Bit 1 marks button1 as shown and bit 2 marks button2, so a dialog with only positive text
    // ends with 1 and one with both ends with 3.
    int whichButtons = 0;
    this.button1 = ((Button)this.window.findViewById(R.id.button1));
    this.button1.setOnClickListener(this.buttonClickListener);

    // Null or empty text hides the button.
    if (TextUtils.isEmpty(this.button1Text)) {
      this.button1.setVisibility(View.GONE);
    } else {
      this.button1.setText(this.button1Text);
      this.button1.setVisibility(View.VISIBLE);
      whichButtons |= 1;
    }

    this.button2 = ((Button)this.window.findViewById(R.id.button2));
    this.button2.setOnClickListener(this.buttonClickListener);
    if (TextUtils.isEmpty(this.button2Text)) {
      this.button2.setVisibility(View.GONE);
    } else {
      this.button2.setText(this.button2Text);
      this.button2.setVisibility(View.VISIBLE);
      whichButtons |= 2;
    }

    if (whichButtons == 1) {
      this.button2.setVisibility(View.GONE);
    }
    else if (whichButtons == 2) {
      this.button1.setVisibility(View.GONE);
    }
    boolean hasButtons = whichButtons != 0;

    this.titleView = ((TextView)this.window.findViewById(R.id.alertTitle));
    boolean hasTitle = !TextUtils.isEmpty(this.title);
    if (hasTitle) {
      this.titleView.setText(this.title);
    } else {
      this.titleView.setVisibility(View.GONE);
    }

    this.iconView = ((ImageView)this.window.findViewById(R.id.iv_dlg_title_icon));
    boolean hasIcon = this.iconId != 0;
    if (hasIcon) {
      this.iconView.setBackgroundResource(this.iconId);
    } else {
      this.iconView.setVisibility(View.GONE);
    }
    // The content_layout is hidden when both title and icon are missing, even if a content
    // background was set on it above.
    if ((!hasTitle) && (!hasIcon)) {
      this.window.findViewById(R.id.content_layout).setVisibility(View.GONE);
    }

    View buttonPanel = this.window.findViewById(R.id.buttonPanel);
    if (!hasButtons) {
      buttonPanel.setVisibility(View.GONE);
    }

    if (this.customView != null) {
      FrameLayout custom = (FrameLayout)this.window.findViewById(R.id.customPanel);
      // The custom view replaces the message view.
      custom.addView(this.customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      if (this.hasCustomPadding) {
        custom.setPadding(this.customPaddingLeft, this.customPaddingTop, this.customPaddingRight, this.customPaddingBottom);
      }
      if (this.messageView != null) {
        this.messageView.setVisibility(View.GONE);
      }
      // The body gets one background when the custom view is the only thing shown and another when
      // a title, icon or button is present.
      if ((!hasButtons) && (!hasTitle) && (!hasIcon))
        this.window.findViewById(R.id.alert_dialog_body).setBackgroundResource(R.drawable.dlg_location_body);
      else
        this.window.findViewById(R.id.alert_dialog_body).setBackgroundResource(R.drawable.alert_dialog_middle_bg);
    }
    else
    {
      this.window.findViewById(R.id.customPanel).setVisibility(View.GONE);
    }
  }

  /**
   * Updates the view live only after installContent; visibility is not changed, so a title set
   * later on a dialog installed without one stays hidden.
   */
  public final void setTitle(CharSequence title) {
    this.title = title;
    if (this.titleView != null)
      this.titleView.setText(title);
  }

  /**
   * As with the title, the icon view stays gone if no icon was set before installContent.
   */
  public final void setIcon(int resId)
  {
    this.iconId = resId;
    if (this.iconView != null)
      this.iconView.setBackgroundResource(resId);
  }

  public final void setMessage(CharSequence message)
  {
    this.message = message;
    if (this.messageView != null)
      this.messageView.setText(message);
  }

  /**
   * Read only by installContent, so calling this afterwards has no visible effect.
   */
  public final void setContentBackground(int resId)
  {
    this.contentBackgroundRes = resId;
  }

  /**
   * Clears the padding flag, so padding from an earlier setCustomViewWithPadding is dropped.
   */
  public final void setCustomView(View view)
  {
    this.customView = view;
    this.hasCustomPadding = false;
  }

  public final void setCustomViewWithPadding(View view, int left, int top, int right, int bottom)
  {
    this.customView = view;
    this.hasCustomPadding = true;
    this.customPaddingLeft = left;
    this.customPaddingTop = top;
    this.customPaddingRight = right;
    this.customPaddingBottom = bottom;
  }

  /**
   * A non-null listener replaces msg with a handler message whose what is the button constant and
   * whose obj is the listener. With a null listener, msg is kept and may be null, and then a click
   * sends only the follow-up message. Only BUTTON_POSITIVE (button1) and BUTTON_NEGATIVE (button2)
   * are accepted; any other value, such as BUTTON_NEUTRAL, throws.
   */
  public final void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg)
  {
    Message m = msg;
    if (listener != null) {
      m = this.handler.obtainMessage(whichButton, listener);
    }
    switch (whichButton)
    {
    case DialogInterface.BUTTON_POSITIVE:
      this.button1Text = text;
      this.button1Message = m;
      break;
    case DialogInterface.BUTTON_NEGATIVE:
      this.button2Text = text;
      this.button2Message = m;
      break;
    default:
      throw new IllegalArgumentException("Button does not exist");
    }
  }

  /**
   * The scroll view gets the key event first, which lets it scroll a long message; the result is
   * false before installContent or when the layout has no scroll view.
   */
  public final boolean dispatchKeyDown(KeyEvent event)
  {
    return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
  }

  public final boolean dispatchKeyUp(KeyEvent event)
  {
    return (this.scrollView != null) && (this.scrollView.executeKeyEvent(event));
  }

  View.OnClickListener buttonClickListener = new View.OnClickListener()
  {
    // shouldDismiss starts true, so a click on a button that has no stored message still sends the
    // follow-up message.
    public final void onClick(View v) {
      Message m = null;
      boolean shouldDismiss = true;

      if ((v == AlertController.this.button1) && (AlertController.this.button1Message != null)) {
        m = Message.obtain(AlertController.this.button1Message);
        shouldDismiss = AlertController.this.dismissOnButton1;
      } else if ((v == AlertController.this.button2) && (AlertController.this.button2Message != null)) {
        m = Message.obtain(AlertController.this.button2Message);
        shouldDismiss = AlertController.this.dismissOnButton2;
      }
      if (m != null) {
        m.sendToTarget();
      }
      if (shouldDismiss)
        AlertController.this.handler.obtainMessage(1, AlertController.this.dialog).sendToTarget();
    }
  };

  /**
   * Stored only; installContent reads this once.
   */
  public final void setButton1Background(int resId)
  {
    this.button1Background = resId;
  }

  public final void setButton2Background(int resId)
  {
    this.button2Background = resId;
  }

  public final void setButton2TextColor(int textColor)
  {
    this.button2TextColor = textColor;
  }

  public final void setButton1TextColor(int textColor)
  {
    this.button1TextColor = textColor;
  }

  public final void setButton1TextColors(ColorStateList colorStateList)
  {
    this.button1TextColors = colorStateList;
  }

}
