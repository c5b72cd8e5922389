/*
 * Logs native-ad load failures under the place name "share".
 */
package com.velradex.funny.voice.changer.appopen;

/** Load answer for the share native ad. */
class ShareNativeAdListener extends NativeAdLoadListener {

    ShareNativeAdListener(AppOpenManager manager) {
        super("share");
    }
}
