package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Stand-in for TwoWayGridView's TwoWayAdapterView (com.jess.ui, not served here): a scrolling
 * view whose items come from an adapter and report taps to an OnItemClickListener.
 */
public abstract class TwoWayAdapterView<T extends Adapter> extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id);
    }

    private OnItemClickListener onItemClickListener;

    public TwoWayAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Tells the listener that the item at position was tapped; false when there is none. */
    public boolean performItemClick(View view, int position, long id) {
        if (onItemClickListener == null)
            return false;
        onItemClickListener.onItemClick(this, view, position, id);
        return true;
    }
}
