// Stand-in for the Google Mobile Ads SDK: no network and no real ad, only what MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final AdView ad;

    public InterstitialAd(Context context) {
        ad = new AdView(context);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void setAdUnitId(String adUnitId) {
        ad.setAdUnitId(adUnitId);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }

    public boolean isLoaded() {
        return ad.loaded;
    }

    public void show() {
        ad.loaded = false;
        ad.adListener.onAdOpened();
        ad.adListener.onAdClosed();
    }
}
