// Stand-in for Play services' fragment wrapper base class, which d and o extend.
package com.google.android.gms.a;

/**
 * The base that d (framework Fragment) and o (support Fragment) extend; each writes every method of e.
 */
public abstract class f
  implements e
{
}
