// Stand-in for Play services' "delegate created" callback handed to com.google.android.gms.a.b.a(l).
package com.google.android.gms.a;

/**
 * Told the delegate once the subclass of b has created it.
 */
public interface l<T extends a>
{
  void a(T delegate);
}
