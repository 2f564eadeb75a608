/*
 * Adapts a platform android.app.Fragment to the f interface, with every method forwarding to the
 * wrapped fragment. Returned Activity, Resources and View objects are wrapped into h by k.a, and h
 * arguments are unwrapped the same way. Related fragments come back through the same factory, so a
 * missing parent or target yields null.
 */
package com.google.android.gms.a;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public final class d
  extends f
{
  private Fragment a;
  
  private d(Fragment fragment)
  {
    this.a = fragment;
  }
  
  /**
   * A null fragment yields null instead of an adapter, so callers must check the result.
   */
  public static d a(Fragment fragment)
  {
    return fragment != null ? new d(fragment) : null;
  }
  
  public final h a()
  {
    return k.a(this.a.getActivity());
  }
  
  public final void a(Intent intent)
  {
    this.a.startActivity(intent);
  }
  
  public final void a(Intent intent, int requestCode)
  {
    // The result arrives at this fragment's onActivityResult together with the given request code.
    this.a.startActivityForResult(intent, requestCode);
  }
  
  public final void a(h viewWrapper)
  {
    // The unwrapped object is cast to View, so a wrapper holding anything else throws
    // ClassCastException here.
    View view = (View)k.a(viewWrapper);
    this.a.registerForContextMenu(view);
  }
  
  public final void a(boolean hasMenu)
  {
    this.a.setHasOptionsMenu(hasMenu);
  }
  
  public final Bundle b()
  {
    return this.a.getArguments();
  }
  
  public final void b(h viewWrapper)
  {
    View view = (View)k.a(viewWrapper);
    this.a.unregisterForContextMenu(view);
  }
  
  public final void b(boolean menuVisible)
  {
    this.a.setMenuVisibility(menuVisible);
  }
  
  public final int c()
  {
    return this.a.getId();
  }
  
  public final void c(boolean retain)
  {
    this.a.setRetainInstance(retain);
  }
  
  public final e d()
  {
    // Returns null when the fragment has no parent, through the factory's null check.
    return a(this.a.getParentFragment());
  }
  
  public final void d(boolean isVisibleToUser)
  {
    this.a.setUserVisibleHint(isVisibleToUser);
  }
  
  public final h e()
  {
    return k.a(this.a.getResources());
  }
  
  public final boolean f()
  {
    return this.a.getRetainInstance();
  }
  
  public final String g()
  {
    return this.a.getTag();
  }
  
  public final e h()
  {
    return a(this.a.getTargetFragment());
  }
  
  public final int i()
  {
    return this.a.getTargetRequestCode();
  }
  
  public final boolean j()
  {
    return this.a.getUserVisibleHint();
  }
  
  public final h k()
  {
    return k.a(this.a.getView());
  }
  
  public final boolean l()
  {
    return this.a.isAdded();
  }
  
  public final boolean m()
  {
    return this.a.isDetached();
  }
  
  public final boolean n()
  {
    return this.a.isHidden();
  }
  
  public final boolean o()
  {
    return this.a.isInLayout();
  }
  
  public final boolean p()
  {
    return this.a.isRemoving();
  }
  
  public final boolean q()
  {
    return this.a.isResumed();
  }
  
  public final boolean r()
  {
    return this.a.isVisible();
  }
}
