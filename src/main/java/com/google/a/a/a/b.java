/*
 * Relays each AdListener event of an ad to a d listener, one listener call per event, and passes a
 * load failure's reason code through unchanged.
 */
package com.google.a.a.a;

import com.google.android.gms.ads.a.d;
import com.google.android.gms.ads.AdListener;

final class b
  extends AdListener
{
  private final a a;
  private final d b;
  
  public b(a adapter, d listener)
  {
    this.a = adapter;
    this.b = listener;
  }
  
  @Override
  public final void onAdClosed()
  {
    this.b.c();
  }
  
  @Override
  public final void onAdFailedToLoad(int reason)
  {
    this.b.a(reason);
  }
  
  @Override
  public final void onAdLeftApplication()
  {
    this.b.d();
  }
  
  @Override
  public final void onAdLoaded()
  {
    this.b.a();
  }
  
  @Override
  public final void onAdOpened()
  {
    // Opening is reported as two listener calls, e() first and then b().
    this.b.e();
    this.b.b();
  }
}
