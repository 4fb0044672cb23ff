package devTools.sGridView;

import android.content.Context;
import android.util.AttributeSet;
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
}
