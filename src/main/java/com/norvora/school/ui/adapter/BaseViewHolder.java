/*
 * An abstract holder that records the position it was last bound to. On each bind it calls the
 * subclass's clear to reset the row.
 */
package com.norvora.school.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    private int mCurrentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The position is stored before clear runs, so clear can already read it.
     */
    public void onBind(int position) {
        mCurrentPosition = position;
        clear();
    }

    /**
     * Returns the last position passed to onBind, or 0 before any bind.
     */
    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected abstract void clear();
}
