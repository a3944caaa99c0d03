// Stand-in for the Google Mobile Ads SDK: no network and no real ad, only what MainActivity calls.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
