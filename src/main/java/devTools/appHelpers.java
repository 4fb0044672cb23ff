package devTools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.paptap.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import user.userData;

/**
 * Static helpers shared by every screen: sessions, toasts, connectivity, colours, dates, images
 * and map overlays. None of them throws a checked exception.
 */
public final class appHelpers {

    private appHelpers() {
    }

    // ---------------- sessions ----------------

    /**
     * A value kept in the app's preferences; "" (never null) when the key was never set.
     */
    public static String getSession(String key, Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(key, "");
    }

    public static void setSession(String key, String value, Context c) {
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).apply();
    }

    /**
     * Manifest meta-data value for key, or defaultValue when the manifest has none.
     */
    public static Object metaData(String key, int defaultValue, Context c) {
        try {
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null)
                return ai.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    // ---------------- messages ----------------

    /**
     * Custom toast: the custom_toast layout (root id custom_toast_layout_id) with the text.
     * type "error" shows it on a red background, anything else ("ok") on a green one. root is
     * the result of findViewById(R.id.custom_toast_layout_id) and is usually null.
     */
    public static void mess(Context a, ViewGroup root, String text, String type) {
        mess(a, root, text, type, Toast.LENGTH_LONG, false);
    }

    // The flag is always false at the call sites; its meaning is unknown and it changes nothing.
    public static void mess(Context a, ViewGroup root, String text, String type, boolean flag) {
        mess(a, root, text, type, Toast.LENGTH_LONG, flag);
    }

    // duration is Toast.LENGTH_SHORT or LENGTH_LONG; the flag (always true) changes nothing.
    public static void mess(Context a, ViewGroup root, String text, String type, int duration, boolean flag) {
        View layout = LayoutInflater.from(a).inflate(R.layout.custom_toast, root, false);
        ((TextView) layout.findViewById(R.id.text)).setText(text);
        layout.setBackgroundColor("error".equals(type) ? Color.parseColor("#E6C62828") : Color.parseColor("#E62E7D32"));
        Toast toast = new Toast(a.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * A short message at the bottom of the screen (the support design library is not part of
     * this build, so it is a long toast).
     */
    public static void showSnackBar(View v, String text) {
        Toast.makeText(v.getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * Same, with the given text and background colours (colour ints).
     */
    public static void showSnackBar(View v, String text, int textColor, int bgColor) {
        TextView tv = new TextView(v.getContext());
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setBackgroundColor(bgColor);
        int pad = convertDpToPx(12);
        tv.setPadding(pad, pad, pad, pad);
        Toast toast = new Toast(v.getContext().getApplicationContext());
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(tv);
        toast.show();
    }

    // ---------------- device ----------------

    public static boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    public static boolean isAmazon() {
        return Build.MANUFACTURER.equalsIgnoreCase("Amazon");
    }

    /**
     * imm is the raw getSystemService(INPUT_METHOD_SERVICE) result.
     */
    public static void closeKeyboard(Object imm, IBinder token) {
        ((InputMethodManager) imm).hideSoftInputFromWindow(token, 0);
    }

    public static int convertDpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * File path of a picked image (MediaStore "_data"), or null when the provider has none.
     */
    public static String getPath(Uri uri, Activity a) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = a.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            return null;
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column < 0 || !cursor.moveToFirst())
                return null;
            return cursor.getString(column);
        } finally {
            cursor.close();
        }
    }

    /**
     * Share sheet with the subject and the body followed by the link. Twitter, a short-text
     * target, gets shortBody (cut by the caller to 139 characters) in place of the body.
     */
    public static void onShareClick(Activity a, String subject, String body, String shortBody, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, url == null || url.equals("") ? body : String.format("%s %s", body, url));
        Bundle shortText = new Bundle();
        shortText.putString(Intent.EXTRA_TEXT, url == null || url.equals("") ? shortBody : String.format("%s %s", shortBody, url));
        Bundle byPackage = new Bundle();
        byPackage.putBundle("com.twitter.android", shortText);
        Intent chooser = Intent.createChooser(share, subject);
        chooser.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, byPackage);
        a.startActivity(chooser);
    }

    // ---------------- strings and lists ----------------

    /**
     * builtUrl is "<paptapUrl>/<dir>/<rawName>"; a rawName that is already a full URL is used as
     * it is.
     */
    public static String returnImageURL(String builtUrl, String rawName) {
        if (rawName != null && rawName.startsWith("http"))
            return rawName;
        return builtUrl;
    }

    /**
     * null, "" and "null" (a JSON null turned into text) all count as empty.
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.equals("") || s.equals("null");
    }

    /**
     * Doubles single quotes for a value the caller puts between quotes; null gives "".
     */
    public static String dbEscapeString(String s) {
        return s == null ? "" : s.replace("'", "''");
    }

    public static String listArrayToSQL(ArrayList<String> values) {
        return join(values, ",");
    }

    public static String join(List<String> list, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0)
                sb.append(sep);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * International format, as the field's hint shows: "+" and 7 to 15 digits.
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("\\+[0-9]{7,15}");
    }

    // ---------------- JSON ----------------

    /**
     * A copy of the array without the entry at index.
     */
    public static JSONArray RemoveJSONArray(JSONArray a, int index) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            if (i != index)
                out.put(a.opt(i));
        }
        return out;
    }

    /**
     * Index of the first entry whose key equals value (a spinner position), or 0.
     */
    public static int cbPosition(JSONArray a, String value, String key) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value))
                return i;
        }
        return 0;
    }

    /**
     * Country name from the local Country table, "" when the id is empty or unknown.
     */
    public static String getCountryName(String countryId, Context c) {
        if (isNullOrEmpty(countryId))
            return "";
        // The table is small; reading it whole keeps the id out of the SQL text.
        Cursor dt = new dbUtils(c).dbGetRows("SELECT country_id, country_name FROM Country");
        try {
            if (dt.getCount() > 0) {
                do {
                    if (countryId.trim().equals(dt.getString(0)))
                        return dt.getString(1);
                } while (dt.moveToNext());
            }
        } finally {
            dt.close();
        }
        return "";
    }

    // ---------------- dates ----------------

    /**
     * Date of a Unix time in seconds: MM/dd/yyyy for country "1", dd/MM/yyyy otherwise.
     */
    public static String getDateFromTimestamp(long ts) {
        String pattern = "1".equals(userData.country) ? "MM/dd/yyyy" : "dd/MM/yyyy";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ts * 1000));
    }

    /**
     * Time of a Unix time in seconds: hh:mm a for country "1", HH:mm otherwise.
     */
    public static String getTimeFromTimestamp(long ts) {
        String pattern = "1".equals(userData.country) ? "hh:mm a" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(ts * 1000));
    }

    /**
     * Server times are UTC but get parsed as local time; this moves "now" the same way so the
     * two can be subtracted.
     */
    public static long converLocalTimeToUtcTime(long millis) {
        return millis - TimeZone.getDefault().getOffset(millis);
    }

    // ---------------- colours ----------------

    /**
     * The colour at half opacity (alpha 0x80).
     */
    public static int transColor(String hex) {
        return transColor(hex, "80");
    }

    /**
     * The colour with the given two-digit hex alpha: ("#000000","33") gives #33000000.
     */
    public static int transColor(String hex, String alphaHex) {
        String rgb = hex.trim();
        return Color.parseColor("#" + alphaHex + rgb.substring(rgb.length() - 6));
    }

    /**
     * The theme colour as "#RRGGBB" for text and icons on the light page; a colour too light to
     * read there gives black.
     */
    public static String headerColor(String hex) {
        int color = Color.parseColor(hex.trim());
        if (lightness(color) > 230)
            return "#000000";
        return String.format("#%02X%02X%02X", Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Black or white "#RRGGBB", whichever reads on the given colour.
     */
    public static String textOnColor(String hex) {
        return lightness(Color.parseColor(hex.trim())) > 128 ? "#000000" : "#FFFFFF";
    }

    // Perceived lightness of a colour, 0 (black) to 255 (white).
    private static int lightness(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    /**
     * RGB scaled by factor (0.9 gives a 10% darker colour); alpha kept.
     */
    public static int darkerColor(int color, float factor) {
        return Color.argb(Color.alpha(color),
                Math.min(255, Math.round(Color.red(color) * factor)),
                Math.min(255, Math.round(Color.green(color) * factor)),
                Math.min(255, Math.round(Color.blue(color) * factor)));
    }

    /**
     * Tints the icon with the colour, keeping its shape.
     */
    public static void changePngColor(ImageView v, int color) {
        v.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // ---------------- views ----------------

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void setBackgroundNewSDK(View v, Drawable d) {
        v.setBackground(d);
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawableToObject(View v, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            v.setBackground(d);
        else
            v.setBackgroundDrawable(d);
    }

    // ---------------- images ----------------

    /**
     * The picture cut out by the mask drawable (kept where the mask is opaque), saved as
     * folder/fileName in the image cache so the next bind finds it.
     */
    public static Bitmap draw(Bitmap src, String folder, String fileName, int maskRes, Activity a) {
        return draw(src, folder, fileName, maskRes, Color.TRANSPARENT, a);
    }

    /**
     * Same, with the cut-outs filled with the card's background colour.
     */
    public static Bitmap draw(Bitmap src, String folder, String fileName, int maskRes, int bgColor, Activity a) {
        int w = src.getWidth(), h = src.getHeight();
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Drawable d = ContextCompat.getDrawable(a, maskRes);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(mask));

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        if (bgColor != Color.TRANSPARENT)
            canvas.drawColor(bgColor, PorterDuff.Mode.DST_OVER);

        new myImageLoader(a).SaveBitmap(result, folder, fileName);
        return result;
    }

    // ---------------- maps ----------------

    private static final int CIRCLE_STROKE = Color.argb(160, 33, 150, 243);
    private static final int CIRCLE_FILL = Color.argb(40, 33, 150, 243);

    /**
     * Marks the search area: a circle of radiusMeters around the user's position.
     */
    public static void drawCircle(Activity a, com.google.android.gms.maps.GoogleMap map,
                                  com.google.android.gms.maps.model.LatLng centre, double radiusMeters) {
        map.addCircle(new com.google.android.gms.maps.model.CircleOptions().center(centre).radius(radiusMeters)
                .strokeColor(CIRCLE_STROKE).fillColor(CIRCLE_FILL).strokeWidth(2));
    }

    public static void drawCircle(Activity a, com.amazon.geo.mapsv2.AmazonMap map,
                                  com.amazon.geo.mapsv2.model.LatLng centre, double radiusMeters) {
        map.addCircle(new com.amazon.geo.mapsv2.model.CircleOptions().center(centre).radius(radiusMeters)
                .strokeColor(CIRCLE_STROKE).fillColor(CIRCLE_FILL).strokeWidth(2));
    }
}
