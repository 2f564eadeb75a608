// Stand-in for Play services' queued "resume" task of com.google.android.gms.a.b.
package com.google.android.gms.a;

/**
 * Passes the resume call on to the delegate.
 */
final class b$7
  implements c
{
  final b<?> a;
  
  b$7(b<?> helper)
  {
    this.a = helper;
  }
  
  @Override
  public final int a()
  {
    return 5;
  }
  
  @Override
  public final void b()
  {
    this.a.a.b();
  }
}
