// Stand-in for Play services' queued "start" task of com.google.android.gms.a.b.
package com.google.android.gms.a;

/**
 * Passes the start call on to the delegate.
 */
final class b$6
  implements c
{
  final b<?> a;
  
  b$6(b<?> helper)
  {
    this.a = helper;
  }
  
  @Override
  public final int a()
  {
    return 4;
  }
  
  @Override
  public final void b()
  {
    this.a.a.a();
  }
}
