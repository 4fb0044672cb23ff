package devTools;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Info window of a near-me marker on Google Maps. markerIndex maps each marker id to the
 * business's index (as a string) in nearMe; the window shows that business's name, then its
 * category and address on their own lines, inside the map's default frame.
 */
public class CustomMapInfo implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;
    private ArrayList<HashMap<String, String>> nearMe;
    private HashMap<String, String> markerIndex;

    // The activity is not needed: the window is built from the inflater and the rows.
    public CustomMapInfo(LayoutInflater inflater, ArrayList<HashMap<String, String>> nearMe,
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
        return infoContents(inflater, nearMe.get(Integer.parseInt(markerIndex.get(marker.getId()))));
    }

    /** Two lines of text: the business name, then "category\naddress". */
    static View infoContents(LayoutInflater inflater, HashMap<String, String> biz) {
        View view = inflater.inflate(android.R.layout.simple_list_item_2, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(biz.get("biz_short_name"));
        ((TextView) view.findViewById(android.R.id.text2)).setText(biz.get("cat_name") + "\n" + biz.get("biz_address"));
        return view;
    }
}
