/*
 * Relays each AdListener event to an f listener, calling exactly one listener method per event.
 */
package com.google.a.a.a;

import com.google.android.gms.ads.a.f;
import com.google.android.gms.ads.AdListener;

final class c
  extends AdListener
{
  private final a a;
  private final f b;
  
  public c(a adapter, f listener)
  {
    this.a = adapter;
    this.b = listener;
  }
  
  @Override
  public final void onAdClosed()
  {
    this.b.h();
  }
  
  @Override
  public final void onAdFailedToLoad(int reason)
  {
    // The reason code from the ad SDK is forwarded as given, with no mapping.
    this.b.b(reason);
  }
  
  @Override
  public final void onAdLeftApplication()
  {
    this.b.i();
  }
  
  @Override
  public final void onAdLoaded()
  {
    this.b.f();
  }
  
  @Override
  public final void onAdOpened()
  {
    this.b.g();
  }
}
