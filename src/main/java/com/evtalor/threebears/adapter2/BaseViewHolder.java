/*
 * Wraps one RecyclerView row and wires a tap on the whole row to a public listener field that
 * adapters assign when they bind.
 */
package com.evtalor.threebears.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtalor.framework.frame.FrameworkComponent;
import com.evtalor.framework.system.ServiceLocator;
import com.evtalor.threebears.adapter.OnItemClickListener;

/**
 * Holder of one recycler row. A tap on the row goes to onItemClickListener with the holder's
 * adapter position; the listener is read at tap time, so it may be set or replaced after creation.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public OnItemClickListener onItemClickListener;

    public BaseViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored.
                if (onItemClickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or before layout after a data change, so the listener may
                    // receive -1.
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        });
    }

    /**
     * Looks up a framework system by class through the process-wide ServiceLocator.
     */
    protected <T extends FrameworkComponent> T getSystem(Class<T> clazz) {
        return ServiceLocator.getInstance().getSystem(clazz);
    }
}
