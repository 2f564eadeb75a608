/*
 * Defers work against a lazily created delegate of type T. Each lifecycle call wraps its work in a
 * task that runs at once when the delegate exists. Otherwise the task is queued, any passed bundle
 * is merged into the cached saved state, and the subclass is asked through a(l) to create the
 * delegate, given the callback held in d. Teardown calls made before then trim the queue by state
 * instead, and the view method shows the Google Play services status in its frame.
 */
package com.google.android.gms.a;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.LinkedList;

public abstract class b<T extends a>
{
  T a;
  /**
   * Saved state merged from every bundle passed while the delegate is missing.
   */
  Bundle b;
  LinkedList<c> c;
  private final l<T> d = new b$1(this);
  
  // Drops queued tasks whose state is at or above the given one
  private void a(int state)
  {
    // Trimming works from the tail and stops at the first lower state: with queued states 1, 2, 4,
    // a(4) leaves 1, 2 and a(2) leaves 1.
    while ((!this.c.isEmpty()) && (this.c.getLast().a() >= state)) {
      this.c.removeLast();
    }
  }
  
  private void a(Bundle bundle, c task)
  {
    if (this.a != null) {
      task.b();
    }
    else
    {
      if (this.c == null) {
        this.c = new LinkedList();
      }
      this.c.add(task);
      if (bundle != null)
      {
        if (this.b == null) {
          // The first bundle is cloned so later merges change the copy, not the caller's bundle.
          this.b = ((Bundle)bundle.clone());
        } else {
          this.b.putAll(bundle);
        }
      }
      // The creation request repeats for every task queued while the delegate is still null.
      a(this.d);
    }
  }
  
  static Bundle clearSavedState(b helper)
  {
    helper.b = null;
    return null;
  }
  
  public final View a(LayoutInflater inflater, ViewGroup container, Bundle bundle)
  {
    FrameLayout frameLayout = new FrameLayout(inflater.getContext());
    a(bundle, new b$4(this, frameLayout, inflater, container, bundle));
    // If the task could not run because there is still no delegate, the empty frame shows the Play
    // services status in the meantime.
    if (this.a == null) {
      a(frameLayout);
    }
    return frameLayout;
  }
  
  public final T a()
  {
    return this.a;
  }
  
  public final void a(Activity activity, Bundle extras, Bundle savedState)
  {
    a(savedState, new b$2(this, activity, extras, savedState));
  }
  
  public final void a(Bundle bundle)
  {
    a(bundle, new b$3(this, bundle));
  }
  
  protected void a(FrameLayout frameLayout)
  {
    Context context = frameLayout.getContext();
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    String message = GooglePlayServicesUtil.c(context, status);
    String buttonText = GooglePlayServicesUtil.d(context, status);
    LinearLayout linearLayout = new LinearLayout(frameLayout.getContext());
    // The button is added only when there is button text.
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    frameLayout.addView(linearLayout);
    TextView textView = new TextView(frameLayout.getContext());
    textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    textView.setText(message);
    linearLayout.addView(textView);
    if (buttonText != null)
    {
      Button button = new Button(context);
      button.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
      button.setText(buttonText);
      linearLayout.addView(button);
      button.setOnClickListener(new InstallClickListener(context, status));
    }
  }
  
  protected abstract void a(l<T> callback);
  
  public final void b()
  {
    a(null, new b$6(this));
  }
  
  public final void b(Bundle bundle)
  {
    if (this.a != null) {
      this.a.b(bundle);
    } else if (this.b != null) {
      // Without a delegate, the cached saved state is written back out so it survives another
      // save; with neither, the bundle is left unchanged.
      bundle.putAll(this.b);
    }
  }
  
  public final void c()
  {
    a(null, new b$7(this));
  }
  
  public final void d()
  {
    if (this.a != null) {
      this.a.c();
    } else {
      a(5);
    }
  }
  
  public final void e()
  {
    if (this.a != null) {
      this.a.d();
    } else {
      a(4);
    }
  }
  
  public final void f()
  {
    if (this.a != null) {
      this.a.e();
    } else {
      a(2);
    }
  }
  
  public final void g()
  {
    if (this.a != null) {
      this.a.f();
    } else {
      a(1);
    }
  }
  
  public final void h()
  {
    // Unlike the other teardown calls, this one does nothing to the queue when no delegate exists.
    if (this.a != null) {
      this.a.g();
    }
  }

  private static final class InstallClickListener
    implements View.OnClickListener
  {
    final Context a;
    final int b;
    
    InstallClickListener(Context context, int status)
    {
      this.a = context;
      this.b = status;
    }
    
    @Override
    public final void onClick(View view)
    {
      this.a.startActivity(GooglePlayServicesUtil.b(this.a, this.b));
    }
  }
}
