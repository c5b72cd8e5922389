/*
 * A LinearLayoutManager with predictive item animations turned off, whose child layout prints any
 * IndexOutOfBoundsException instead of rethrowing it.
 */
package com.soltara.voicechanger.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {


    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    /**
     * Used when the manager is created from XML attributes; the one-argument constructor keeps the
     * defaults, a vertical list.
     */
    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }


    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
