// Stand-in for Play services' opaque object wrapper type, as d and o pass it.
package com.google.android.gms.a;

/**
 * An object handed across in a wrapper; k wraps and unwraps it.
 */
public interface h
{
}
