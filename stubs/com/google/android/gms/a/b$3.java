// Stand-in for Play services' queued "create" task of com.google.android.gms.a.b.
package com.google.android.gms.a;

import android.os.Bundle;

/**
 * Passes the create call with its saved state on to the delegate.
 */
final class b$3
  implements c
{
  final b<?> a;
  final Bundle b;
  
  b$3(b<?> helper, Bundle savedState)
  {
    this.a = helper;
    this.b = savedState;
  }
  
  @Override
  public final int a()
  {
    return 1;
  }
  
  @Override
  public final void b()
  {
    this.a.a.a(this.b);
  }
}
