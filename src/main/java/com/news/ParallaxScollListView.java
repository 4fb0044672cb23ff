package com.news;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header holds a large image. Pulling down at the top stretches the image, up
 * to the ratio given to setViewsBounds times its laid-out height, and it springs back on
 * release. As the header scrolls away, the icon, name and shade over it fade out.
 */
public class ParallaxScollListView extends ListView {

    private ImageView imageView;
    private ImageView iconView;
    private TextView nameView;
    private LinearLayout shadeView;
    /** The image's laid-out height, 0 until setViewsBounds. */
    private int imageHeight;
    private int maxHeight;

    public ParallaxScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImageView(ImageView imageView) {
        this.imageView = imageView;
        // Cropped to fill, so a taller view shows the image zoomed.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setParallaxIconView(ImageView icon, TextView name, LinearLayout shade) {
        this.iconView = icon;
        this.nameView = name;
        this.shadeView = shade;
    }

    /**
     * Called once the window has focus, when the header has its size: the image's height then
     * becomes its resting height, and ratio times that the most a pull stretches it to.
     */
    public void setViewsBounds(double ratio) {
        if (imageHeight <= 0)
            imageHeight = imageView.getHeight();
        maxHeight = (int) (imageHeight * ratio);
    }

    // A drag down past the top stretches the image (by half the drag) instead of over-scrolling.
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        if (imageView != null && isTouchEvent && deltaY < 0 && imageView.getHeight() < maxHeight) {
            setImageHeight(Math.min(maxHeight, imageView.getHeight() - deltaY / 2));
            return true;
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    // The list calls this after each scroll step. The header is the first child while it shows;
    // the views over the image fade as its top moves off screen.
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (iconView == null || getChildCount() == 0)
            return;
        float alpha = 0;
        if (getFirstVisiblePosition() == 0) {
            View header = getChildAt(0);
            alpha = Math.max(0, 1 + header.getTop() / (float) header.getHeight());
        }
        iconView.setAlpha(alpha);
        nameView.setAlpha(alpha);
        shadeView.setAlpha(alpha);
    }

    // On release a stretched image animates back to its resting height.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && imageView != null && imageHeight > 0 && imageView.getHeight() > imageHeight) {
            ValueAnimator back = ValueAnimator.ofInt(imageView.getHeight(), imageHeight);
            back.addUpdateListener(a -> setImageHeight((Integer) a.getAnimatedValue()));
            back.setDuration(300);
            back.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
    }
}
