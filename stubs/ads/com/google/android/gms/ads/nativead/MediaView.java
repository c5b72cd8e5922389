package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the AdMob SDK's native MediaView (play-services-ads, not served): an empty frame,
 * inflatable from layout ad_unified.
 */
public class MediaView extends FrameLayout {

    /**
     * An empty frame in this stub; the SDK's view shows the ad's image or video.
     */
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
