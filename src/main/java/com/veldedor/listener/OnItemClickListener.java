package com.veldedor.listener;

import android.view.View;

/**
 * Row taps reported by RecyclerItemClickListener, with the row's view and adapter position.
 */
public interface OnItemClickListener {

    /**
     * position comes from getChildAdapterPosition and can be RecyclerView.NO_POSITION.
     */
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
