/*
 * A Dialog whose content is built by an AlertController that wraps the dialog's own window.
 * onCreate has the controller install its layout, and key events go to the controller first,
 * before the default handling. show does nothing when the context is a finishing Activity, and
 * otherwise turns off cancel-on-outside-touch before showing.
 */
package com.zenlanor.muslim.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public final class AlertDialog2 extends Dialog
  implements DialogInterface
{
  /**
   * Field initializers run after the Dialog constructor, so getWindow already returns this
   * dialog's window here.
   */
  public AlertController controller = new AlertController(this, getWindow());
  private Context context;

  protected AlertDialog2(Context context, int themeResId)
  {
    super(context, themeResId);
    this.context = context;
  }

  public final void show()
  {
    if ((this.context != null) && ((this.context instanceof Activity)) && 
      (((Activity)this.context).isFinishing())) {
      return;
    }

    setCanceledOnTouchOutside(false);

    super.show();
  }

  public final void setTitle(CharSequence title)
  {
    super.setTitle(title);
    this.controller.setTitle(title);
  }

  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.controller.installContent();
  }

  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return (this.controller.dispatchKeyDown(event)) || (super.onKeyDown(keyCode, event));
  }

  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return (this.controller.dispatchKeyUp(event)) || (super.onKeyUp(keyCode, event));
  }
}
