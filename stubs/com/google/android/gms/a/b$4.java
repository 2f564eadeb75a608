// Stand-in for Play services' queued "create view" task of com.google.android.gms.a.b.
package com.google.android.gms.a;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Asks the delegate for its view and puts it in the frame in place of the fallback content.
 */
final class b$4
  implements c
{
  final b<?> a;
  final FrameLayout b;
  final LayoutInflater c;
  final ViewGroup d;
  final Bundle e;
  
  b$4(b<?> helper, FrameLayout frameLayout, LayoutInflater inflater, ViewGroup container, Bundle savedState)
  {
    this.a = helper;
    this.b = frameLayout;
    this.c = inflater;
    this.d = container;
    this.e = savedState;
  }
  
  @Override
  public final int a()
  {
    return 2;
  }
  
  @Override
  public final void b()
  {
    this.b.removeAllViews();
    this.b.addView(this.a.a.a(this.c, this.d, this.e));
  }
}
