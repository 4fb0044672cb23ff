package devTools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the content above the soft keyboard: while enabled, every layout pass pads the bottom of
 * contentView by the height the keyboard covers.
 * The callers make a new instance for each enable() and disable(), so the listener is shared:
 * disable() removes whichever listener the last enable() added.
 */
public class KeyboardUtil {

    private static View decorView;
    private static View contentView;
    private static ViewTreeObserver.OnGlobalLayoutListener listener;

    private final Activity act;
    private final View content;

    public KeyboardUtil(Activity act, View contentView) {
        this.act = act;
        this.content = contentView;
    }

    public void enable() {
        disable();
        final View decor = act.getWindow().getDecorView();
        final View padded = content;
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decor.getWindowVisibleDisplayFrame(r);
                int keyboard = Math.max(0, decor.getResources().getDisplayMetrics().heightPixels - r.bottom);
                if (padded.getPaddingBottom() != keyboard)
                    padded.setPadding(0, 0, 0, keyboard);
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        decorView = decor;
        contentView = padded;
    }

    public void disable() {
        if (listener == null)
            return;
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        contentView.setPadding(0, 0, 0, 0);
        listener = null;
        decorView = null;
        contentView = null;
    }
}
