/*
 * Declares a callback that receives a clicked view and its position.
 */
package com.evtalor.threebears.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
