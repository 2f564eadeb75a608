// Stand-in for Play services' mediation banner listener that com.google.a.a.a.b relays to.
package com.google.android.gms.ads.a;

/**
 * a() loaded, a(int) failed with a reason, b() clicked, c() closed, d() left the app, e() opened.
 */
public interface d
{
  void a();
  
  void a(int reason);
  
  void b();
  
  void c();
  
  void d();
  
  void e();
}
