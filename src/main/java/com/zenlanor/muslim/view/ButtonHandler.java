package com.zenlanor.muslim.view;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the dialog button messages that AlertController posts: what -1/-2 calls the listener in obj
 * for that button, what 1 dismisses the dialog in obj.
 */
public final class ButtonHandler extends Handler
{
  private final DialogInterface dialog;

  public ButtonHandler(DialogInterface dialog)
  {
    this.dialog = dialog;
  }

  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case DialogInterface.BUTTON_POSITIVE:
    case DialogInterface.BUTTON_NEGATIVE:
      ((DialogInterface.OnClickListener)msg.obj).onClick(this.dialog, msg.what);
      break;
    case 1:
      ((DialogInterface)msg.obj).dismiss();
      break;
    }
  }
}
