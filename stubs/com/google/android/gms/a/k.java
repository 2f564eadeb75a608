// Stand-in for Play services' object wrapper that d and o use.
package com.google.android.gms.a;

/**
 * Wraps any object as an h with a(Object), and gives it back with a(h).
 */
public final class k
  implements h
{
  private final Object a;
  
  private k(Object object)
  {
    this.a = object;
  }
  
  public static h a(Object object)
  {
    return new k(object);
  }
  
  public static Object a(h wrapper)
  {
    return ((k)wrapper).a;
  }
}
