package com.soltara.voicechanger.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridLayoutManagerWrapper extends GridLayoutManager {
    public GridLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Always returns false, whatever the superclass would return.
     */
    @Override
    public boolean F1() {
        return false;
    }

    /**
     * An IndexOutOfBoundsException from the superclass pass is logged and swallowed so it does not
     * crash the app; other exceptions still propagate.
     */
    @Override
    public void V0(RecyclerView.u_2 recycler, RecyclerView.x_2 state) {

        try {
            super.V0(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
