package com.google.android.gms.a;

import android.content.Context;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Starts the intent that GooglePlayServicesUtil.b builds from the stored context and status.
 */
final class b$5
  implements View.OnClickListener
{
  final Context a;
  final int b;
  
  b$5(Context context, int status)
  {
    this.a = context;
    this.b = status;
  }
  
  @Override
  public final void onClick(View view)
  {
    this.a.startActivity(GooglePlayServicesUtil.b(this.a, this.b));
  }
}
