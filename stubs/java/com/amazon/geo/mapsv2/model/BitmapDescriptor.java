package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Amazon Maps' BitmapDescriptor (not served here): the image a marker is drawn with.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
