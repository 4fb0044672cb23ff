package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker (not served here): a marker the map holds, with the id the
 * map gave it ("m0", "m1", ...) and the values of its MarkerOptions.
 */
public final class Marker {

    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }
}
