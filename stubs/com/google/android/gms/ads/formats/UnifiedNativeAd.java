// Stand-in for the mobile ads SDK (not the real library): a placeholder native ad with words, one
// plain image, no icon and no video.
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public static class Image {
        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }

    private final VideoController videoController = new VideoController();

    public String getHeadline() {
        return "Placeholder ad";
    }

    public String getBody() {
        return "Ads are not served in this build.";
    }

    public String getCallToAction() {
        return "Open";
    }

    /**
     * This is always null, as the real SDK returns for an ad without an icon, so callers' no-icon
     * branch always runs.
     */
    public Image getIcon() {
        return null;
    }

    public List<Image> getImages() {
        return Collections.singletonList(new Image(new ColorDrawable(Color.LTGRAY)));
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
