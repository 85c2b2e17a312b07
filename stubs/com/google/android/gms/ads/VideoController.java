// Stand-in for the mobile ads SDK (not the real library): placeholder ads have no video.
package com.google.android.gms.ads;

public class VideoController {
    /**
     * The callbacks are dropped, so onVideoEnd is never called, unlike with the real controller.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
