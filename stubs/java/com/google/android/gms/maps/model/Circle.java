package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Circle (not served here): a circle the map holds.
 */
public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }
}
