// Stand-in for Play services' ad listener (class com.google.android.gms.ads.a, named a_2 here beside the package of that name).
package com.google.android.gms.ads;

/**
 * Told each ad event; every method does nothing until a subclass overrides it.
 */
public abstract class a_2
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
