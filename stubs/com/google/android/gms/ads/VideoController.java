package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (an ad service, not rebuilt here): the video controller of an ad. The
 * stand-in's ads have no video, so the callbacks are never called.
 */
public class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
