package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): an ad request. Nothing is fetched, so
 * its network extras are taken and not kept.
 */
public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
