// Stand-in for Play services' lifecycle delegate interface (the object that com.google.android.gms.a.b creates and drives).
package com.google.android.gms.a;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The created instance that b forwards each lifecycle call to: inflate, create, create view, start,
 * resume, save state, pause, stop, destroy view, destroy and low memory.
 */
public interface a
{
  void a(Activity activity, Bundle extras, Bundle savedState);
  
  void a(Bundle savedState);
  
  View a(LayoutInflater inflater, ViewGroup container, Bundle savedState);
  
  void a();
  
  void b();
  
  void b(Bundle outState);
  
  void c();
  
  void d();
  
  void e();
  
  void f();
  
  void g();
}
