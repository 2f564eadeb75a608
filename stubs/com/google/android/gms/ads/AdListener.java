// Stand-in for Play services' ad listener, com.google.android.gms.ads.AdListener.
package com.google.android.gms.ads;

/**
 * Told each ad event; every method does nothing until a subclass overrides it.
 */
public abstract class AdListener
{
  public void onAdClosed()
  {
  }
  
  public void onAdFailedToLoad(int reason)
  {
  }
  
  public void onAdLeftApplication()
  {
  }
  
  public void onAdLoaded()
  {
  }
  
  public void onAdOpened()
  {
  }
}
