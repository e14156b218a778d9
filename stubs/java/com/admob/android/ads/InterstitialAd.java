// Stand-in for the AdMob SDK's interstitial ad, which cannot be had here: the type alone.
package com.admob.android.ads;

public class InterstitialAd
{
}
