package com.soltara.voicechanger.layoutmanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWrapper extends LinearLayoutManager {


    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    public LinearLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }


    /**
     * Always returns false, overriding the superclass result.
     */
    @Override
    public boolean F1() {
        return false;
    }

    /**
     * Same guard as GridLayoutManagerWrapper: only IndexOutOfBoundsException from the superclass
     * pass is caught and logged; any other exception still propagates.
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
