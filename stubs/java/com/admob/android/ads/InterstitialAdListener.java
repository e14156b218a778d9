// Stand-in for the AdMob SDK's interstitial listener, which cannot be had here: the type alone.
package com.admob.android.ads;

public interface InterstitialAdListener
{
	void onReceiveInterstitial(InterstitialAd ad);

	void onFailedToReceiveInterstitial(InterstitialAd ad);
}
