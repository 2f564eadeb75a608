// Stand-in for Play services' queued "inflate" task of com.google.android.gms.a.b.
package com.google.android.gms.a;

import android.app.Activity;
import android.os.Bundle;

/**
 * Passes the inflate call with its activity, extras and saved state on to the delegate.
 */
final class b$2
  implements c
{
  final b<?> a;
  final Activity b;
  final Bundle c;
  final Bundle d;
  
  b$2(b<?> helper, Activity activity, Bundle extras, Bundle savedState)
  {
    this.a = helper;
    this.b = activity;
    this.c = extras;
    this.d = savedState;
  }
  
  @Override
  public final int a()
  {
    return 0;
  }
  
  @Override
  public final void b()
  {
    this.a.a.a(this.b, this.c, this.d);
  }
}
