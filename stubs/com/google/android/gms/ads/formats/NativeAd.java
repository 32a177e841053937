package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): an image asset of a native ad.
 */
public class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
