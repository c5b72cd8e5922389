/*
 * Logs native-ad load failures under the place name "record".
 */
package com.velradex.funny.voice.changer.appopen;

/** Load answer for the record native ad. */
class RecordNativeAdListener extends NativeAdLoadListener {

    RecordNativeAdListener(AppOpenManager manager) {
        super("record");
    }
}
