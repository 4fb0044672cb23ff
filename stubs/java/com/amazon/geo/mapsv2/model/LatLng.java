package com.amazon.geo.mapsv2.model;

/**
 * Stand-in for Amazon Maps' LatLng (com.amazon.geo.mapsv2.model, not served here):
 * a point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
