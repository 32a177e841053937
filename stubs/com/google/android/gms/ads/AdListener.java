package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): the loader's callbacks.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
