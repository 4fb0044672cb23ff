package devTools.sGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * The feed's grid of tiles in two columns. Each tile keeps its own height; a row is as tall as
 * its taller tile. Positions are the adapter's, and scrolling is reported through the
 * AbsListView OnScrollListener.
 */
public class StaggeredGridView extends GridView {

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        alignRows();
    }

    // A scroll adds rows without a layout pass; AbsListView reports it here.
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        alignRows();
    }

    // GridView starts a row below the last tile of the row above, which a taller tile beside it
    // would overlap: each row starts below the tallest tile of the row above instead.
    private void alignRows() {
        int columns = getNumColumns(), first = getFirstVisiblePosition(), count = getChildCount();
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < count && (first + i) / columns == first / columns; i++)
            top = Math.min(top, getChildAt(i).getTop());
        for (int i = 0; i < count; ) {
            int row = (first + i) / columns, bottom = top;
            for (; i < count && (first + i) / columns == row; i++) {
                View tile = getChildAt(i);
                tile.offsetTopAndBottom(top - tile.getTop());
                bottom = Math.max(bottom, tile.getBottom());
            }
            top = bottom + getVerticalSpacing();
        }
    }
}
