package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): video options of a native ad.
 */
public class VideoOptions {

    final boolean startMuted;

    VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public static class Builder {
        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
