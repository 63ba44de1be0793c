// Stand-in for Google Play services' com.google.android.gms.ads.reward.RewardItem.
// Plain stand-in: a type only; no reward is ever given.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
