package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.CameraPosition;

/**
 * Stand-in for Amazon Maps' CameraUpdate (not served here): the camera position a move goes to.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
