package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its OnEndScrollListener when a scroll has ended: the finger is up and
 * the view (after any fling) has stopped moving.
 */
public class myScrollView extends ScrollView {

    public interface OnEndScrollListener {
        void onEndScroll();
    }

    // how long the position must stay the same to count as stopped
    private static final int CHECK_DELAY = 100;

    private OnEndScrollListener onEndScrollListener;
    private boolean touching = false;
    private int lastY;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            if (touching)
                return;
            if (getScrollY() == lastY) {
                if (onEndScrollListener != null)
                    onEndScrollListener.onEndScroll();
            } else {
                lastY = getScrollY();
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public myScrollView(Context context) {
        super(context);
    }

    public myScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEndScrollListener(OnEndScrollListener onEndScrollListener) {
        this.onEndScrollListener = onEndScrollListener;
    }

    // dispatchTouchEvent sees every touch, also those the children handle
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            checkStop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!touching)
            checkStop();
    }

    private void checkStop() {
        removeCallbacks(stopCheck);
        lastY = getScrollY();
        postDelayed(stopCheck, CHECK_DELAY);
    }
}
