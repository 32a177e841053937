package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): video options of a native ad. The
 * stand-in's ads have no video, so the options are taken and not kept.
 */
public class VideoOptions {

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
