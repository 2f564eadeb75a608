// Stand-in for Play services' mediation interstitial listener that com.google.a.a.a.c relays to.
package com.google.android.gms.ads.a;

/**
 * f() loaded, b(int) failed with a reason, g() opened, h() closed, i() left the app.
 */
public interface f
{
  void f();
  
  void b(int reason);
  
  void g();
  
  void h();
  
  void i();
}
