// Stand-in for the ads service's interstitial ad: no ads are served here (the slot machine only
// declares one).
package com.google.android.gms.ads;

public class InterstitialAd {
}
