package devTools;

import android.content.Context;

import com.DalriNor.CategorySectionObject;
import com.DalriNor.SubCategoryData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCreateAppObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import user.userData;

/**
 * Blocking calls to the market api, <paptapUrl>/api/market.php?action=<method>&... Every call
 * also sends this device's id, its country and the language. Callers run these on their own
 * threads. Lists whose callers read the first record get the server's "none" record
 * (id "error") when the server sends an empty list.
 */
public final class appApi {

    private appApi() {
    }

    /** Home page of the market: categories and the editors' / newest / top rows. */
    public static ArrayList<HashMap<String, Object>> get_featured(Context c, String catId) throws IOException, JSONException {
        return objectList(get(c, "get_featured", "cat_id", catId));
    }

    /** The business this device's address belongs to; biz_id "0" means none. */
    public static ArrayList<HashMap<String, Object>> check_ip(Context c) throws IOException, JSONException {
        return objectList(get(c, "check_ip"));
    }

    /** The business's average rating as float text. */
    public static String get_rate(String bizId, Context c) throws IOException {
        return get(c, "get_rate", "biz_id", bizId);
    }

    /** Rates the business; returns the new average as float text. */
    public static String set_rate(String bizId, String rate, Context c) throws IOException {
        return get(c, "set_rate", "biz_id", bizId, "rate", rate);
    }

    /**
     * Returns "ok", or the error text. JSONException is declared because the callers catch it
     * apart from other failures.
     */
    public static String set_favorites(String bizId, Context c) throws IOException, JSONException {
        return get(c, "set_favorites", "biz_id", bizId);
    }

    /** Returns "ok", or the error text. */
    public static String unset_favorites(String bizId, Context c) throws IOException, JSONException {
        return get(c, "unset_favorites", "biz_id", bizId);
    }

    /**
     * One page of coupons after lastId ("" = first page) of bizId ("0" = all). A first record
     * with recordId "error" means none or the end. The second and fourth arguments are not used.
     */
    public static ArrayList<PTCouponObject> get_coupons(String bizId, String p2, String lastId, String p4, Context c) throws IOException, JSONException {
        JSONArray rows = new JSONArray(get(c, "get_coupons", "biz_id", bizId, "last_id", lastId));
        ArrayList<PTCouponObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject jo = rows.getJSONObject(i);
            PTCouponObject coupon = new PTCouponObject();
            coupon.setRecordId(jo.getString("recordID"));
            if (!coupon.getRecordId().equals("error")) {
                coupon.setBizId(jo.getString("bizID"));
                coupon.setType(jo.getString("cuponType"));
                coupon.setNumberOfClaims(jo.getString("cuponClaimed"));
                coupon.setHeader(jo.getString("cuponHeader"));
                coupon.setCouponImageName(jo.getString("cuponImage"));
                coupon.setShortDescription(jo.getString("shortDescription"));
                coupon.setTimeLeft(jo.getString("timeLeft"));
                coupon.setHours(jo.getString("hours"));
                coupon.setDisclaimer(jo.getString("disclaimer"));
                coupon.setFulldescription(jo.getString("full_description"));
                coupon.setTermsLink(jo.getString("terms"));
                coupon.setDate(jo.getString("enddate"));
                coupon.setIconImageName(jo.getString("bizIcon"));
                coupon.setCategoryName(jo.getString("cat_name"));
                coupon.setPrice(jo.getString("price"));
                coupon.setVat(jo.getString("vat"));
                coupon.setItem_id(jo.getString("item_id"));
                coupon.setItem_type(Integer.parseInt(jo.getString("item_type")));
                coupon.setLongi(jo.getString("long"));
                coupon.setLati(jo.getString("lati"));
                coupon.setSms(jo.getString("sms"));
                coupon.setPhone(jo.getString("call"));
                coupon.setEmail(jo.getString("email"));
                // The code this device claimed the coupon with ("" if not claimed); getBarcode
                // returns it.
                coupon.setRedeem_code(jo.optString("barcode"));
            }
            list.add(coupon);
        }
        if (list.isEmpty()) {
            PTCouponObject none = new PTCouponObject();
            none.setRecordId("error");
            list.add(none);
        }
        return list;
    }

    /**
     * Claims (or, when this device already claimed it, un-claims) a coupon. Returns "ok", or the
     * error text.
     */
    public static String claim_coupon(String bizId, String couponId, HashMap<String, String> fields, String amount, String currency, String redeemCode, Context c) throws IOException {
        try {
            JSONObject data = new JSONObject();
            data.put("biz_id", bizId);
            data.put("coupon_id", couponId);
            data.put("fields", new JSONObject(fields));
            data.put("amount", amount);
            data.put("currency", currency);
            data.put("redeem_code", redeemCode);
            return post(c, "claim_coupon", data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** One page of feed posts after oldestId ("" = first page); recordID "error" means the end. */
    public static LinkedList<HashMap<String, String>> get_feed(String p1, String oldestId, Context c) throws IOException, JSONException {
        return new LinkedList<>(stringList(get(c, "get_feed", "last_id", oldestId), "recordID"));
    }

    /** Returns the new like count of the post. like is "1" to like, "0" to unlike. */
    public static String set_tap_like(String recordId, String like, Context c) throws IOException {
        return get(c, "set_tap_like", "record_id", recordId, "like", like);
    }

    public static ArrayList<HashMap<String, String>> get_category(Context c) throws IOException, JSONException {
        return stringList(get(c, "get_category"), null);
    }

    public static ArrayList<HashMap<String, String>> get_sub_category(String catId, Context c) throws IOException, JSONException {
        return stringList(get(c, "get_sub_category", "cat_id", catId), null);
    }

    public static ArrayList<HashMap<String, String>> get_biz_list(String subCatId, Context c) throws IOException, JSONException {
        return stringList(get(c, "get_biz_list", "sub_cat_id", subCatId), null);
    }

    /** Businesses matching text; a first biz_id "error" means no match. */
    public static ArrayList<HashMap<String, String>> search(String text, Context c) throws IOException, JSONException {
        return stringList(get(c, "search", "text", text), "biz_id");
    }

    /**
     * Businesses of catId ("0" = all) within distance (unit "km" or "mile") of this device's
     * location; a first biz_id "error" means none.
     */
    public static ArrayList<HashMap<String, String>> get_near_me(String catId, String distance, String unit, Context c) throws IOException, JSONException {
        return stringList(get(c, "get_near_me", "cat_id", catId, "distance", distance, "unit", unit,
                "lat", String.valueOf(userData.latitude), "lng", String.valueOf(userData.longitude)), "biz_id");
    }

    public static ArrayList<HashMap<String, String>> get_style(Context c, String lastId) throws IOException, JSONException {
        return stringList(get(c, "get_style", "last_id", lastId), null);
    }

    /** The market's about text (HTML) in lang. */
    public static String getAbout(String lang, Context c) throws IOException {
        return request(c, "getAbout", lang, new String[0], null);
    }

    /** Categories with their sub categories for the create-app wizard, in lang. */
    public static ArrayList<CategorySectionObject> get_catergories(String lang, Context c) throws IOException, JSONException {
        JSONArray rows = new JSONArray(request(c, "get_catergories", lang, new String[0], null));
        ArrayList<CategorySectionObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject jo = rows.getJSONObject(i);
            CategorySectionObject category = new CategorySectionObject(jo.getString("cat_name"));
            JSONArray subcats = jo.getJSONArray("subcats");
            for (int j = 0; j < subcats.length(); j++) {
                JSONObject sub = subcats.getJSONObject(j);
                category.items.add(new SubCategoryData(sub.getString("sub_cat_id"), sub.getString("sub_cat_name")));
            }
            list.add(category);
        }
        return list;
    }

    /**
     * Returns an integer as text: 0 for an unknown email, the owner id when email and password
     * match, -1 for a known email with a wrong password.
     */
    public static String check_user(String email, String password, String regType, Context c, String extra) throws IOException {
        return get(c, "check_user", "email", email, "password", password, "reg_type", regType, "extra", extra);
    }

    /**
     * Creates the app the wizard collected. The reply holds responseCode ("1" = created) and
     * responseAppData; a reply that is not JSON is an IOException.
     */
    public static JSONObject create_app(PTCreateAppObject o, Context c) throws IOException {
        try {
            JSONObject data = new JSONObject();
            data.put("subcategoryId", o.getSubcategoryId());
            data.put("subcategoryName", o.getSubcategoryName());
            data.put("emailString", o.getEmailString());
            data.put("passwordString", o.getPasswordString());
            data.put("ownerId", o.getOwnerId());
            data.put("source", o.getSource());
            data.put("regType", o.getRegType());
            data.put("facebookId", o.getFacebookId());
            data.put("facebookToken", o.getFacebookToken());
            data.put("facebookEmail", o.getFacebookEmail());
            data.put("pageId", o.getPageId());
            data.put("websiteUrl", o.getWebsiteUrl());
            data.put("appName", o.getAppName());
            return new JSONObject(post(c, "create_app", data));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The pack's properties (font, labels, menus, share and mail texts). */
    public static ArrayList<HashMap<String, Object>> get_pack(String packId, Context c) throws IOException, JSONException {
        return objectList(get(c, "get_pack", "pack_id", packId));
    }

    /** The pack's businesses; a first biz_id "error" means none. */
    public static ArrayList<HashMap<String, String>> get_pack_apps(String packId, Context c) throws IOException, JSONException {
        return stringList(get(c, "get_pack_apps", "pack_id", packId), "biz_id");
    }

    /** One business, as the lists send it, with its action menu: "tabbar", a JSON list as text. */
    public static JSONObject get_biz(String bizId, Context c) throws IOException, JSONException {
        return new JSONObject(get(c, "get_biz", "biz_id", bizId));
    }

    /** Asks the server to send a code by SMS to phone. */
    public static void validate_phone_number(String bizId, String phone, Context c) throws IOException {
        get(c, "validate_phone_number", "biz_id", bizId, "phone", phone);
    }

    /** Returns "1" when code is the one sent to this device's phone, "0" otherwise. */
    public static String validate_phone_code(String bizId, String code, Context c) throws IOException {
        return get(c, "validate_phone_code", "biz_id", bizId, "code", code);
    }

    /** The first record's customer_data is a JSONArray of the business's customers. */
    public static ArrayList<HashMap<String, Object>> get_customers(String bizId, String flag, Context c) throws IOException, JSONException {
        return objectList(get(c, "get_customers", "biz_id", bizId, "flag", flag));
    }

    /** This device's personal zone in the business: push, benefits, messages, meetings, coupons, orders. */
    public static JSONObject get_get_personal_zone(String bizId, String extra, String lastChatId, String lastPushId, String phone, Context c) throws IOException, JSONException {
        return new JSONObject(get(c, "get_get_personal_zone", "biz_id", bizId, "extra", extra,
                "last_chat_id", lastChatId, "last_push_id", lastPushId, "phone", phone));
    }

    /** Tells the business that a customer asks for module modId. */
    public static void ask_for_module(String bizId, String modId, String custName, Context c) throws IOException {
        get(c, "ask_for_module", "biz_id", bizId, "mod_id", modId, "cust_name", custName);
    }

    public static void set_push_delivered(String bizId, String pushId, Context c) throws IOException {
        get(c, "set_push_delivered", "biz_id", bizId, "push_id", pushId);
    }

    /** GET of action with the name/value pairs in args. */
    private static String get(Context c, String action, String... args) throws IOException {
        return request(c, action, appHelpers.getSession("lang", c), args, null);
    }

    /** POST of action with data as the form field "data". */
    private static String post(Context c, String action, JSONObject data) throws IOException {
        return request(c, action, appHelpers.getSession("lang", c), new String[0], data.toString());
    }

    private static String request(Context c, String action, String lang, String[] args, String data) throws IOException {
        StringBuilder url = new StringBuilder(String.format("%s/api/market.php?action=%s", appHelpers.getSession("paptapUrl", c), action));
        for (int i = 0; i + 1 < args.length; i += 2) {
            url.append('&').append(args[i]).append('=').append(encode(args[i + 1]));
        }
        url.append("&device_id=").append(encode(userData.deviceID));
        url.append("&country=").append(encode(userData.country));
        url.append("&lang=").append(encode(lang));
        return http(url.toString(), data == null ? null : "data=" + encode(data)).trim();
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Sends a GET, or a form POST when body is not null, and returns the reply as text. Also used
     * by apiClass.
     */
    static String http(String url, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = con.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }

    /**
     * A JSON array of objects as maps whose values are Strings, or JSONArray / JSONObject where
     * the value is one. Callers read the first record, so an empty list is an error.
     */
    private static ArrayList<HashMap<String, Object>> objectList(String reply) throws JSONException {
        JSONArray rows = new JSONArray(reply);
        if (rows.length() == 0) {
            throw new JSONException("empty reply");
        }
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject jo = rows.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jo.get(key);
                map.put(key, value instanceof JSONArray || value instanceof JSONObject ? value : jo.getString(key));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * A JSON array of objects as maps of Strings. When idKey is given, an empty list becomes the
     * single "none" record {idKey: "error"}.
     */
    private static ArrayList<HashMap<String, String>> stringList(String reply, String idKey) throws JSONException {
        JSONArray rows = new JSONArray(reply);
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject jo = rows.getJSONObject(i);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jo.getString(key));
            }
            list.add(map);
        }
        if (list.isEmpty() && idKey != null) {
            HashMap<String, String> none = new HashMap<>();
            none.put(idKey, "error");
            list.add(none);
        }
        return list;
    }
}
