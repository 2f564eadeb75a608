// Stand-in for Play services' fragment wrapper interface, which d and o implement.
package com.google.android.gms.a;

import android.content.Intent;
import android.os.Bundle;

/**
 * A Fragment seen through wrappers: its activity, resources and view come back as h, its parent and
 * target fragments as e.
 */
public interface e
{
  h a();
  
  void a(Intent intent);
  
  void a(Intent intent, int requestCode);
  
  void a(h viewWrapper);
  
  void a(boolean hasMenu);
  
  Bundle b();
  
  void b(h viewWrapper);
  
  void b(boolean menuVisible);
  
  int c();
  
  void c(boolean retain);
  
  e d();
  
  void d(boolean isVisibleToUser);
  
  h e();
  
  boolean f();
  
  String g();
  
  e h();
  
  int i();
  
  boolean j();
  
  h k();
  
  boolean l();
  
  boolean m();
  
  boolean n();
  
  boolean o();
  
  boolean p();
  
  boolean q();
  
  boolean r();
}
