package com.lormeDex;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTComboElement;
import com.meldeto.formSpinnerAdapter;
import com.paptap.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the admin fragments hosted by MyApp. It copies the host's fonts, builds and saves the
 * details form (fillFormUi / onClick), and offers the shade and bottom spacer helpers.
 *
 * The form comes from the server as {"fields":[{name, label, type, value, options}]}: type "text"
 * (the default) is an input box, "select" a spinner over options [{key, value}] and "hidden" a
 * value sent back unchanged (such as the record id). The save posts data={name: value, ...} to
 * app_admin.php?action=saveAction&bizid=..., which answers {"result":"1"} or
 * {"result":"0","message":"<string resource name>"}.
 */
public abstract class extendAdminFragment extends Fragment implements View.OnClickListener, apiClass.OnJsonComplete {

    /**
     * Codes the managers answer with. customerManager and shopManager pass their own private
     * values to getResponse, so these must stay equal to them.
     */
    static int GET_CUSTOMER_DATA = 20;
    static int SET_GROUPS = 21;
    static int REDEEM_BENEFIT = 22;
    static int PUNCH_CARD = 23;
    static int EDIT_ORDER = 24;
    /** Request code of the form save; 0 is apiClass's transport failure. */
    private static final int SAVE_FORM = 25;

    public View view;
    public ViewGroup myViewGroup;
    public LayoutInflater myInflater;
    public myImageLoader imageLoader;
    public Typeface fontAvantGuard, fontOpenSans, fontOpenSansBold, fontOpenSansSemiBold, fontOpenSansRegular;
    /** Name of the form fillFormUi built, and the server action that saves it. */
    public String workingOnForm = "";
    public String saveAction = "";
    /** Set by a subclass that saved the current tab itself, so onClick does not send the form too. */
    public boolean savedLocal = false;
    /** The form's inputs by field name: an EditText, a Spinner, or the String of a hidden field. */
    private LinkedHashMap<String, Object> formFields;
    private View saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses call this before or after inflating their own view, so view is not touched.
        myInflater = inflater;
        myViewGroup = container;
        // the business app opens Order_info_Fragment too; its texts keep the default font there
        if (getActivity() instanceof extendAdminActivity) {
            extendAdminActivity host = (extendAdminActivity) getActivity();
            fontAvantGuard = host.fontAvantGuard;
            fontOpenSans = host.fontOpenSans;
            fontOpenSansBold = host.fontOpenSansBold;
            fontOpenSansSemiBold = host.fontOpenSansSemiBold;
            fontOpenSansRegular = host.fontOpenSansRegular;
        }
        return view;
    }

    /**
     * Builds the editable form described by data into container, one label and input per field.
     */
    void fillFormUi(JSONObject data, LinearLayout container) {
        container.removeAllViews();
        formFields = new LinkedHashMap<>();
        JSONArray fields = data.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            JSONObject field = fields.optJSONObject(i);
            String name = field.optString("name");
            String type = field.optString("type", "text");
            String value = field.optString("value");
            if (type.equals("hidden")) {
                formFields.put(name, value);
                continue;
            }
            TextView label = new TextView(getContext());
            label.setText(field.optString("label"));
            label.setTypeface(fontOpenSansSemiBold);
            label.setTextColor(ContextCompat.getColor(getContext(), R.color.adminFormLabel));
            label.setPadding(0, appHelpers.convertDpToPx(12), 0, 0);
            container.addView(label);

            if (type.equals("select")) {
                // The spinner shows the options' values and sends back the chosen key.
                ArrayList<PTComboElement> options = new ArrayList<>();
                int selected = 0;
                JSONArray jsOptions = field.optJSONArray("options");
                for (int j = 0; jsOptions != null && j < jsOptions.length(); j++) {
                    PTComboElement element = new PTComboElement();
                    element.setKey(jsOptions.optJSONObject(j).optString("key"));
                    element.setValue(jsOptions.optJSONObject(j).optString("value"));
                    if (element.getKey().equals(value))
                        selected = j;
                    options.add(element);
                }
                Spinner spinner = new Spinner(getContext());
                spinner.setAdapter(new formSpinnerAdapter(getContext(), options, selected));
                spinner.setSelection(selected);
                container.addView(spinner);
                formFields.put(name, spinner);
            } else {
                EditText input = new EditText(getContext());
                // Texts may come with PHP-style escaped quotes.
                input.setText(value.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                input.setTypeface(fontOpenSansRegular);
                input.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                container.addView(input);
                formFields.put(name, input);
            }
        }
    }

    /**
     * Saves the form on R.id.btn_save_form, unless the subclass already saved the tab itself.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form && !savedLocal && formFields != null) {
            if (!appHelpers.isOnline(getContext())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                return;
            }
            JSONObject data = new JSONObject();
            try {
                for (Map.Entry<String, Object> field : formFields.entrySet()) {
                    Object input = field.getValue();
                    if (input instanceof EditText)
                        data.put(field.getKey(), ((EditText) input).getText().toString());
                    else if (input instanceof Spinner)
                        data.put(field.getKey(), ((PTComboElement) ((Spinner) input).getSelectedItem()).getKey());
                    else
                        data.put(field.getKey(), input);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stays disabled until the answer, so the form cannot be sent twice.
            saveButton = v;
            v.setClickable(false);
            String bizId = ((MyApp) getActivity()).appData.getAppId();
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(SAVE_FORM, this, getContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("paptapUrl", getContext()), saveAction, bizId);
            api.execute(apiURL, bizId, String.format("data=%s", data.toString()));
        }
    }

    /** Answer of the form save. */
    public void getJSON(int requestCode, String json) {
        // Answers that arrive after the fragment left its activity are dropped.
        if (getActivity() == null)
            return;
        ((MyApp) getActivity()).closePB();
        if (saveButton != null)
            saveButton.setClickable(true);
        if (requestCode != SAVE_FORM) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            return;
        }
        try {
            JSONObject jsMain = new JSONObject(json);
            if (jsMain.getString("result").equals("1")) {
                // Tells lists that show this data (GroupsFragment) to load it again.
                ((MyApp) getActivity()).formeSaved = true;
                appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
            } else {
                int errorId = getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(errorId), "error", false);
            }
        } catch (JSONException e) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    /** Bottom spacer under the content, as high as the save bar. */
    void setSpaceHeight() {
        setSpaceHeight(appHelpers.convertDpToPx(70));
    }

    /** Bottom spacer of the given height in px; layouts without R.id.bottom_space have none. */
    void setSpaceHeight(int height) {
        View space = view == null ? null : view.findViewById(R.id.bottom_space);
        if (space != null) {
            ViewGroup.LayoutParams lp = space.getLayoutParams();
            lp.height = height;
            space.setLayoutParams(lp);
        }
    }

    /** The top shade shows while the content is scrolled away from its top. */
    void hideShade() {
        hideShade(view == null ? null : (ImageView) view.findViewById(R.id.top_shade));
    }

    void displayShade() {
        displayShade(view == null ? null : (ImageView) view.findViewById(R.id.top_shade));
    }

    void hideShade(ImageView shade) {
        if (shade != null)
            shade.setVisibility(View.GONE);
    }

    void displayShade(ImageView shade) {
        if (shade != null)
            shade.setVisibility(View.VISIBLE);
    }
}
