package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Amazon Maps' MapFragment (com.amazon.geo.mapsv2, not served here), a framework
 * (non-support) fragment. Its view is a plain area on which the map shows its info window; the
 * map itself draws no tiles.
 */
public class MapFragment extends Fragment {

    private final AmazonMap map = new AmazonMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout area = new FrameLayout(inflater.getContext());
        map.area = area;
        return area;
    }

    public AmazonMap getMap() {
        return map;
    }
}
