package devTools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spinner adapter over a JSONArray of rows. Each row shows the value under textKey, and the
 * value under idKey becomes the row view's tag, so a selection listener reads the id from the
 * view. getItem returns the row's JSONObject.
 */
public class CustomSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private JSONArray rows;
    private String idKey;
    private String textKey;

    public CustomSpinnerAdapter(Context context, JSONArray rows, String idKey, String textKey) {
        this.inflater = LayoutInflater.from(context);
        this.rows = rows;
        this.idKey = idKey;
        this.textKey = textKey;
    }

    @Override
    public int getCount() {
        return rows.length();
    }

    @Override
    public Object getItem(int position) {
        return rows.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindRow(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null)
            convertView = inflater.inflate(layout, parent, false);
        JSONObject row = rows.optJSONObject(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(row.optString(textKey));
        convertView.setTag(row.optString(idKey));
        return convertView;
    }
}
