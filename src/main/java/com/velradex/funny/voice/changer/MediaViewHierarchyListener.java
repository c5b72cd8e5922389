/*
 * Reacts when views are added to a native ad's media view. Any ImageView child gets
 * adjustViewBounds turned on, so it sizes itself to keep its drawable's aspect ratio. Other kinds
 * of child and any removals are left alone.
 */
package com.velradex.funny.voice.changer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** The native ad's media view: an image put into it keeps its aspect ratio within the area. */
class MediaViewHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

    /**
     * The activity argument is not kept or used.
     */
    MediaViewHierarchyListener(VoiceRecordingActivity activity) {
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        if (child instanceof ImageView) {
            ((ImageView) child).setAdjustViewBounds(true);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
    }
}
