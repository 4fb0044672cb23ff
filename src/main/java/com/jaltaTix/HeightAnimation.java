package com.jaltaTix;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows or shrinks a view's height from one pixel value to another, e.g. the accordion rows of
 * the create-app categories (1 to 100 opens a row, 100 to 1 closes it). The duration is set by the
 * caller.
 */
public class HeightAnimation extends Animation {

    private View view;
    private int startHeight;
    private int endHeight;

    public HeightAnimation(View view, int startHeight, int endHeight) {
        this.view = view;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The row's own layout params are changed, so the rows below it move with it.
        view.getLayoutParams().height = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
