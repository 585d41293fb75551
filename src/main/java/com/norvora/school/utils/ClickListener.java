package com.norvora.school.utils;

import android.view.View;

/**
 * Interface for listening RecyclerView item click and Long item click event
 */

public interface ClickListener {

    /**
     * Called with the adapter position of the item that was tapped.
     */
    void onClick(View view, int position);

    /**
     * Called with the adapter position of the item that was long-pressed.
     */
    void onLongClick(View view, int position);
}
