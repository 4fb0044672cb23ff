package devTools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * A GridView that tells an OnReachEndScrollListener when its last item is on screen, so the
 * caller can load the next page. It fires on every scroll or layout that shows the end; the
 * caller skips a page it has already asked for.
 */
public class myGridView extends GridView {

    public interface OnReachEndScrollListener {
        void onReachEndScroll();
    }

    public myGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnReachEndScrollListener(final OnReachEndScrollListener listener) {
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
                    listener.onReachEndScroll();
            }
        });
    }
}
