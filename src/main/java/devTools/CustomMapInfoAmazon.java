package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Info window of a near-me marker on Amazon Maps; the same window as CustomMapInfo.
 */
public class CustomMapInfoAmazon implements AmazonMap.InfoWindowAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> nearMe;
    private HashMap<String, String> markerIndex;

    // The activity is not needed: the window is built from the inflater and the rows.
    public CustomMapInfoAmazon(LayoutInflater inflater, ArrayList<HashMap<String, String>> nearMe,
            HashMap<String, String> markerIndex, Activity activity) {
        this.inflater = inflater;
        this.nearMe = nearMe;
        this.markerIndex = markerIndex;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return CustomMapInfo.infoContents(inflater, nearMe.get(Integer.parseInt(markerIndex.get(marker.getId()))));
    }
}
