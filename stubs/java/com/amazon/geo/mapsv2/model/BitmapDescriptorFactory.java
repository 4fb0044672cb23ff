package com.amazon.geo.mapsv2.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Amazon Maps' BitmapDescriptorFactory (not served here).
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
