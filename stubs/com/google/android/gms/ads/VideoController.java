package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): the video controller of an ad. The
 * stand-in's ads have no video, so the callbacks are kept and never called.
 */
public class VideoController {

    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
