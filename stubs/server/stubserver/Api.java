package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The answers of the stand-in back end: market.php (the appApi calls), app_admin.php and
 * get_push.php (the apiClass URLs). Each answer is computed from the live store and the request,
 * and writes change the store, so later answers change. Tables are JSON arrays of JSON objects
 * (see seed.json); values are strings unless the reply needs numbers.
 */
final class Api {
    /**
     * The page size for get_coupons, get_feed and get_style: each reply holds at most six rows.
     */
    private static final int PAGE = 6;
    /**
     * These keys are copied straight from a business row into every business object the client
     * sees. bizObject reads each one with getString, so a row missing any of them throws
     * JSONException.
     */
    private static final String[] BIZ_KEYS = {"biz_id", "biz_short_name", "biz_icon", "description", "biz_layout", "lati", "long", "email", "call", "sms", "biz_address"};
    /**
     * The part of a rendered business object that check_ip returns.
     */
    private static final String[] APP_KEYS = {"biz_id", "biz_short_name", "biz_icon", "biz_first_id", "biz_num_mod", "ms_view_type", "biz_layout"};
    /**
     * The stored customer fields, in the order getCustomersList copies them. bindDevice sets each
     * one to "" when it creates a customer, so a new row carries every key.
     */
    private static final String[] CUST_KEYS = {"cust_id", "cust_biz_id", "cust_first_name", "cust_email", "cust_phone1", "cust_phone2", "cust_address", "cust_city", "cust_zip", "cust_state", "cust_country", "cust_gender", "cust_birth_date", "cust_wedding_date", "cust_pic", "cust_last_seen", "cust_need_photo_update"};
    // The customer fields the admin's details form shows and saves
    private static final String[] DETAIL_KEYS = {"cust_first_name", "cust_email", "cust_phone1", "cust_phone2", "cust_address", "cust_city", "cust_zip", "cust_gender", "cust_birth_date", "cust_wedding_date"};
    // Card keys kept on the server only; the rest is the card the client parses
    private static final String[] CARD_OUTER_KEYS = {"recordID", "cust_number", "biz_id", "benefit_type", "benefit_date"};

    /**
     * The whole store, held by reference and changed in place, so a later Api built on the same db
     * sees these writes.
     */
    private final JSONObject db;
    /**
     * Request parameters by name. They are read only through arg, which turns a missing one into
     * "".
     */
    private final Map<String, String> p;
    /**
     * The caller's device_id. It keys ratings, favorites, likes and claims, and names the customer
     * the device is bound to; it is "" when the request has none.
     */
    private final String device;

    Api(JSONObject db, Map<String, String> p) {
        this.db = db;
        this.p = p;
        this.device = arg("device_id");
    }

    /** market.php?action=...: the appApi calls. Null for an unknown action. */
    String market(String action, String ip) throws JSONException {
        switch (action) {
            case "get_featured": return featured(arg("cat_id"));
            case "check_ip": return checkIp(ip);
            // An unknown business answers "0", because rating(null) gives "0".
            case "get_rate": return rating(biz(arg("biz_id")));
            case "set_rate": {
                JSONObject b = biz(arg("biz_id"));
                if (b == null) return "0";
                // Ratings are keyed by device, so rating again replaces that device's vote instead
                // of adding one. For example, votes of 4 and 5 from two devices give 4.5, and the
                // first device re-rating 3 gives 4.0. A rate that is not a number throws
                // NumberFormatException out of market.
                b.getJSONObject("rates").put(device, Double.parseDouble(arg("rate")));
                return rating(b);
            }
            case "set_favorites":
            case "unset_favorites": {
                // Both actions are idempotent: setting an existing favorite, or unsetting one that
                // is missing, changes nothing and still answers ok.
                if (biz(arg("biz_id")) == null) return "Unknown app";
                JSONObject f = first("favorites", "device_id", device, "biz_id", arg("biz_id"));
                if (action.equals("set_favorites") && f == null) {
                    table("favorites").put(new JSONObject().put("device_id", device).put("biz_id", arg("biz_id")));
                }
                if (action.equals("unset_favorites") && f != null) remove("favorites", f);
                return "ok";
            }
            case "get_coupons": return coupons(arg("biz_id"), arg("last_id"));
            case "claim_coupon": return claim(new JSONObject(arg("data")));
            case "get_feed": return feed(arg("last_id"));
            case "set_tap_like": {
                JSONObject post = first("feed", "recordID", arg("record_id"));
                if (post == null) return "0";
                JSONArray likers = post.getJSONArray("likers");
                // The shown count is the seeded likes plus the distinct devices that liked. For
                // example, likes "10" with two likers gives 12, and a repeat like=1 from the same
                // device leaves it at 12. A like value other than 1 or 0 only returns the count.
                int at = indexOf(likers, device);
                if (arg("like").equals("1") && at < 0) likers.put(device);
                if (arg("like").equals("0") && at >= 0) likers.remove(at);
                return String.valueOf(num(post.getString("likes")) + likers.length());
            }
            case "get_category": {
                JSONArray a = new JSONArray();
                for (JSONObject c : rows("categories")) a.put(new JSONObject().put("cat_id", c.getString("cat_id")).put("cat_name", c.getString("cat_name")));
                return a.toString();
            }
            case "get_sub_category": {
                JSONArray a = new JSONArray();
                // biz_count is counted live from businesses, so apps added by create_app show up
                // at once.
                for (JSONObject s : where("subcategories", "cat_id", arg("cat_id"))) {
                    a.put(new JSONObject().put("sub_cat_id", s.getString("sub_cat_id")).put("sub_cat_name", s.getString("sub_cat_name"))
                            .put("biz_count", String.valueOf(where("businesses", "sub_cat_id", s.getString("sub_cat_id")).size())));
                }
                return a.toString();
            }
            case "get_biz": {
                JSONObject b = biz(arg("biz_id"));
                // tabbar is sent as a JSON string, not as a nested array. An unknown id answers an
                // empty object rather than the error record.
                return b == null ? "{}" : bizObject(b).put("tabbar", b.has("tabbar") ? b.getJSONArray("tabbar").toString() : "[]").put("currency", b.optString("currency")).toString();
            }
            case "get_biz_list": return render(where("businesses", "sub_cat_id", arg("sub_cat_id"))).toString();
            case "search": {
                // The match is a case-insensitive substring test on the name or the description.
                // An empty text matches every business, since every string contains "".
                String text = arg("text").toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject b : rows("businesses")) {
                    if (b.getString("biz_short_name").toLowerCase(Locale.ROOT).contains(text) || b.getString("description").toLowerCase(Locale.ROOT).contains(text)) found.add(b);
                }
                return orError(render(found), "biz_id");
            }
            case "get_near_me": return nearMe();
            case "get_style": {
                List<JSONObject> l = new ArrayList<>();
                // Unlike coupons and feed, styles page forward: rows above last_id, lowest id
                // first. For example, ids 1 to 9 with last_id 0 give 1 to 6, and then last_id 6
                // gives 7 to 9.
                for (JSONObject s : rows("styles")) if (num(s.getString("recordID")) > num(arg("last_id"))) l.add(s);
                l.sort(byNumber("recordID"));
                return orError(array(l.subList(0, Math.min(PAGE, l.size()))), "recordID");
            }
            case "getAbout": {
                JSONObject about = db.getJSONObject("about");
                // Falls back to the eng text when the requested language has no entry, which
                // includes a missing lang.
                return about.has(arg("lang")) ? about.getString(arg("lang")) : about.getString("eng");
            }
            case "get_catergories": {
                // Each category carries its subcategories as a real nested array, without the
                // biz_count that get_sub_category adds.
                JSONArray a = new JSONArray();
                for (JSONObject c : rows("categories")) {
                    JSONArray subs = new JSONArray();
                    for (JSONObject s : where("subcategories", "cat_id", c.getString("cat_id"))) {
                        subs.put(new JSONObject().put("sub_cat_id", s.getString("sub_cat_id")).put("sub_cat_name", s.getString("sub_cat_name")));
                    }
                    a.put(new JSONObject().put("cat_id", c.getString("cat_id")).put("cat_name", c.getString("cat_name")).put("subcats", subs));
                }
                return a.toString();
            }
            case "check_user": {
                // 0: a new email; the owner id when email and password match; -1: wrong password
                for (JSONObject o : rows("owners")) {
                    // Emails compare case-insensitively and passwords exactly. The first owner
                    // whose email matches decides the answer.
                    if (o.getString("email").equalsIgnoreCase(arg("email"))) {
                        return o.getString("password").equals(arg("password")) ? o.getString("owner_id") : "-1";
                    }
                }
                return "0";
            }
            case "create_app": return createApp(new JSONObject(arg("data")));
            case "get_pack": {
                JSONObject pack = first("packs", "pack_id", arg("pack_id"));
                if (pack == null) return "[]";
                // The pack is copied through its JSON text before apps is removed, so the stored
                // pack keeps its app list.
                JSONObject o = new JSONObject(pack.toString());
                o.remove("apps");
                return new JSONArray().put(o).toString();
            }
            case "get_pack_apps": {
                JSONObject pack = first("packs", "pack_id", arg("pack_id"));
                List<JSONObject> apps = new ArrayList<>();
                JSONArray ids = pack == null ? new JSONArray() : pack.getJSONArray("apps");
                // Pack ids with no business are skipped. An unknown pack, or one with no live
                // apps, gives the error record.
                for (int i = 0; i < ids.length(); i++) if (biz(ids.getString(i)) != null) apps.add(biz(ids.getString(i)));
                return orError(render(apps), "biz_id");
            }
            case "validate_phone_number": {
                // The code a real server sends by SMS. Here it is the phone's last 4 digits, so a
                // test can type it.
                String digits = arg("phone").replaceAll("\\D", "");
                // For example, "555-0123" gives the digits 5550123 and the code "0123". A phone
                // with fewer than four digits uses all of them.
                String code = digits.substring(Math.max(0, digits.length() - 4));
                // The pending code is keyed by device and business, so a new request for the same
                // pair replaces the old phone and code.
                db.getJSONObject("phone_codes").put(device + "|" + arg("biz_id"), new JSONObject().put("phone", arg("phone")).put("code", code));
                return "1";
            }
            case "validate_phone_code": {
                String key = device + "|" + arg("biz_id");
                JSONObject pending = db.getJSONObject("phone_codes").optJSONObject(key);
                // The typed code is trimmed. The pending entry is removed only on success, so a
                // wrong code can be tried again.
                if (pending == null || !pending.getString("code").equals(arg("code").trim())) return "0";
                db.getJSONObject("phone_codes").remove(key);
                bindDevice(arg("biz_id"), pending.getString("phone"));
                return "1";
            }
            case "get_customers": {
                // The customer records this device is bound to in the business (flag is not used)
                JSONArray data = array(where("customers", "cust_biz_id", arg("biz_id"), "cust_id", device));
                return new JSONArray().put(new JSONObject().put("customer_data", data)).toString();
            }
            case "get_get_personal_zone": return personalZone(arg("biz_id"));
            case "ask_for_module": {
                // The request is only appended, with a UTC timestamp; nothing in this class reads
                // module_requests back.
                table("module_requests").put(new JSONObject().put("biz_id", arg("biz_id")).put("mod_id", arg("mod_id"))
                        .put("cust_name", arg("cust_name")).put("device_id", device).put("date", now()));
                return "ok";
            }
            case "set_push_delivered": {
                // Delivery is recorded once per device. The push must match both push_id and
                // biz_id, unlike setOpen in push, which matches push_id alone.
                JSONObject push = first("pushes", "push_id", arg("push_id"), "biz_id", arg("biz_id"));
                if (push == null) return "Unknown push";
                if (indexOf(push.getJSONArray("delivered"), device) < 0) push.getJSONArray("delivered").put(device);
                return "ok";
            }
            default: return null;
        }
    }

    /** app_admin.php?action=...: the admin's apiClass URLs. Null for an unknown action. */
    String admin(String action) throws JSONException {
        // Every admin action takes its business from bizid. When bizid is missing, the lookups
        // find no rows, and the action refuses or returns empty lists.
        String bizId = arg("bizid");
        switch (action) {
            case "logout": {
                // Ends the admin session of the owner with that email
                JSONObject owner = first("owners", "email", arg("username"));
                if (owner == null) return refuse("comunication_error");
                owner.put("logout_date", now());
                return result("1");
            }
            case "getCustomersList": {
                // The business's customers, for the admin's local table
                JSONArray a = new JSONArray();
                for (JSONObject c : where("customers", "cust_biz_id", bizId)) {
                    JSONObject o = new JSONObject();
                    // Each key is read with getString, so one customer row missing a CUST_KEYS
                    // entry makes the whole list throw.
                    for (String k : CUST_KEYS) o.put(k, c.getString(k));
                    a.put(o);
                }
                return a.toString();
            }
            // An unknown customer still gets a full card from customerCard rather than a refusal.
            case "getCustomer": return customerCard(first("customers", "cust_biz_id", bizId, "cust_id", arg("custid")), bizId);
            case "getCustomerChat": {
                // The customer's chat messages, with the keys of the personal zone's chat_data rows
                JSONObject c = first("customers", "cust_biz_id", bizId, "cust_id", arg("custid"));
                if (c == null) return refuse("comunication_error");
                JSONArray a = new JSONArray();
                // Chat rows are copied through their text, so adding cust_id and cust_pic leaves
                // the stored rows unchanged.
                for (JSONObject m : where("chat", "cust_number", c.getString("cust_number")))
                    a.put(new JSONObject(m.toString()).put("cust_id", c.getString("cust_id")).put("cust_pic", c.getString("cust_pic")));
                return a.toString();
            }
            case "getGroupCustomers": {
                JSONObject g = first("groups", "cg_id", arg("groupid"), "biz_id", bizId);
                JSONArray a = new JSONArray();
                for (JSONObject c : where("customers", "cust_biz_id", bizId)) {
                    // Every customer of the business is listed and marked by membership. An
                    // unknown group marks them all "0" instead of refusing.
                    boolean in = g != null && indexOf(g.getJSONArray("members"), c.getString("cust_number")) >= 0;
                    a.put(new JSONObject(c.toString()).put("connected_to_group", in ? "1" : "0"));
                }
                return a.toString();
            }
            case "saveGroupCustomers": {
                JSONObject g = first("groups", "cg_id", arg("groupid"), "biz_id", bizId);
                if (g == null) return refuse("comunication_error");
                JSONArray d = new JSONArray(arg("data"));
                // Each entry adds or removes one cust_number. A missing checked reads as false and
                // so removes it.
                for (int i = 0; i < d.length(); i++) member(g, d.getJSONObject(i).getString("cust_number"), d.getJSONObject(i).optBoolean("checked"));
                return result("1");
            }
            case "setCustomerGroups": {
                JSONObject c = first("customers", "cust_biz_id", bizId, "cust_id", arg("custid"));
                if (c == null) return refuse("comunication_error");
                JSONArray d = new JSONArray(arg("data"));
                for (int i = 0; i < d.length(); i++) {
                    JSONObject g = first("groups", "cg_id", d.getJSONObject(i).getString("group_id"), "biz_id", bizId);
                    // Groups of other businesses and unknown group ids are skipped, and the reply
                    // is still 1.
                    if (g != null) member(g, c.getString("cust_number"), d.getJSONObject(i).optBoolean("checked"));
                }
                return result("1");
            }
            case "setCustomerDetails": {
                // POST data={field: value} for the fields of the "details" form of getCustomer,
                // the customer named by its hidden cust_id
                JSONObject d = new JSONObject(arg("data"));
                JSONObject c = first("customers", "cust_biz_id", bizId, "cust_id", d.optString("cust_id"));
                if (c == null) return refuse("comunication_error");
                // Only the DETAIL_KEYS present in data are written, so a partial form updates just
                // its own fields. Other keys, cust_id included, are ignored.
                for (String k : DETAIL_KEYS) if (d.has(k)) c.put(k, d.getString(k));
                return result("1");
            }
            case "redeemCoupon": {
                // Only an unredeemed claim (redeem_date "") with this business, coupon and trimmed
                // code matches. A second redeem of the same code is therefore refused as
                // wrong_code.
                JSONObject claim = first("claims", "biz_id", bizId, "coupon_id", arg("couponId"), "redeem_code", arg("code").trim(), "redeem_date", "");
                if (claim == null) return refuse("wrong_code");
                claim.put("redeem_date", now());
                return result("1");
            }
            case "redeemReward": {
                JSONObject card = first("cards", "biz_id", bizId, "recordID", arg("rewardId"), "customer_card_code", arg("code").trim(), "customer_card_redeemed", "0");
                // The card must still be unredeemed and, if it is a loyalty card, full. For
                // example, 5 of 10 stamps is refused as wrong_code even when the code is right.
                if (card == null || !redeemable(card)) return refuse("wrong_code");
                card.put("customer_card_redeemed", "1");
                return result("1");
            }
            case "punchLoyalty": {
                // "1": punched; "2": that punch filled the card, which then becomes a reward to redeem
                JSONObject card = first("cards", "biz_id", bizId, "customer_card_id", arg("cardId"), "benefit_type", "loyalty");
                if (card == null) return refuse("comunication_error");
                // A full card is refused before any stamp is added. With stamp_number 10, going
                // from 8 to 9 stamps answers 1, going from 9 to 10 answers 2, and the next punch
                // answers fully_punched.
                if (full(card)) return refuse("fully_punched");
                card.put("stamps", String.valueOf(num(card.getString("stamps")) + 1));
                return result(full(card) ? "2" : "1");
            }
            case "setOrderStatus": {
                JSONObject order = first("orders", "biz_id", bizId, "recordID", arg("orderId"));
                JSONArray names = db.getJSONArray("order_statuses");
                int status = num(arg("status"));
                // status is 1-based into order_statuses. With three names, 2 stores the second
                // name, while 0 or 4 is refused; a non-numeric status reads as 0.
                if (order == null || status < 1 || status > names.length()) return refuse("comunication_error");
                order.put("status_id", String.valueOf(status)).put("status_name", names.getString(status - 1)).put("status_date", now());
                return result("1");
            }
            case "saveGroup": {
                // POST data={cg_name, cg_description}; an empty groupid adds a group
                JSONObject d = new JSONObject(arg("data"));
                JSONObject g = first("groups", "cg_id", arg("groupid"), "biz_id", bizId);
                // A non-empty groupid that matches no group of this business is refused rather
                // than creating a group.
                if (g == null && !arg("groupid").isEmpty()) return refuse("comunication_error");
                if (g == null) {
                    // The new id is one above the highest cg_id across all businesses, so two new
                    // groups never share an id.
                    g = new JSONObject().put("cg_id", String.valueOf(maxId("groups", "cg_id") + 1)).put("biz_id", bizId).put("members", new JSONArray());
                    table("groups").put(g);
                }
                g.put("cg_name", d.getString("cg_name")).put("cg_description", d.getString("cg_description"));
                return result("1");
            }
            case "getGroupsList": {
                // connected: the group has members
                JSONArray a = new JSONArray();
                for (JSONObject g : where("groups", "biz_id", bizId)) a.put(group(g, g.getJSONArray("members").length() > 0));
                return a.toString();
            }
            case "deleteGroup": {
                JSONObject g = first("groups", "cg_id", arg("groupid"), "biz_id", bizId);
                if (g == null) return refuse("comunication_error");
                // Removal goes by the identity of the row first returned, so only this group is
                // removed.
                remove("groups", g);
                return result("1");
            }
            default: return null;
        }
    }

    /** get_push.php?action=setOpen: the push was opened. Null for an unknown action. */
    String push(String action) throws JSONException {
        if (!action.equals("setOpen")) return null;
        JSONObject push = first("pushes", "push_id", arg("push_id"));
        if (push == null) return refuse("comunication_error");
        // Only the first open sets the time. Later opens keep that timestamp and still answer 1.
        if (push.getString("push_open_time").isEmpty()) push.put("push_open_time", now());
        return result("1");
    }

    // ---- market answers

    private String featured(String catId) throws JSONException {
        JSONArray cats = new JSONArray();
        // Every category is listed whatever catId is; only the three app rows are filtered by it.
        for (JSONObject c : rows("categories")) {
            cats.put(new JSONObject().put("cat_id", c.getString("cat_id")).put("cat_name", c.getString("cat_name")).put("cat_background", c.getString("cat_background")));
        }
        List<JSONObject> all = bizInCategory(catId);
        List<JSONObject> editors = new ArrayList<>();
        // editors keeps store order, newest sorts by biz_id descending, and top sorts by average
        // rating descending, with an unrated app counting as 0.
        for (JSONObject b : all) if (b.getString("editors").equals("1")) editors.add(b);
        List<JSONObject> newest = new ArrayList<>(all);
        newest.sort(byNumber("biz_id").reversed());
        List<JSONObject> top = new ArrayList<>(all);
        top.sort(Comparator.comparingDouble((JSONObject b) -> Double.parseDouble(rating(b))).reversed());
        JSONObject o = new JSONObject().put("cat", cats).put("editors_app", section(editors)).put("new_app", section(newest)).put("top_app", section(top));
        return new JSONArray().put(o).toString();
    }

    // A featured row: up to 10 apps, or "0" to hide the row
    private Object section(List<JSONObject> l) throws JSONException {
        return l.isEmpty() ? "0" : render(l.subList(0, Math.min(10, l.size())));
    }

    private String checkIp(String ip) throws JSONException {
        // An IP with no redirect, or one that names a missing business, answers a single row with
        // biz_id "0". Otherwise the row holds the APP_KEYS of that business.
        JSONObject b = biz(db.getJSONObject("ip_redirects").optString(ip));
        JSONObject o = new JSONObject().put("biz_id", "0");
        if (b != null) {
            JSONObject r = bizObject(b);
            for (String k : APP_KEYS) o.put(k, r.get(k));
        }
        return new JSONArray().put(o).toString();
    }

    private String coupons(String bizId, String lastId) throws JSONException {
        // An empty, "0" or "null" biz_id means the coupons of all businesses. Coupon rows name
        // their business under bizID, not biz_id.
        boolean all = bizId.isEmpty() || bizId.equals("0") || bizId.equals("null");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject c : rows("coupons")) if ((all || c.getString("bizID").equals(bizId)) && before(c, lastId)) l.add(c);
        // Paging goes backward: rows below last_id, newest first. For example, ids 1 to 8 with
        // last_id 0 give 8 to 3, and then last_id 3 gives 2 and 1.
        l.sort(byNumber("recordID").reversed());
        JSONArray a = new JSONArray();
        for (JSONObject c : l.subList(0, Math.min(PAGE, l.size()))) {
            // barcode: the code this device claimed the coupon with, "" when it has not
            JSONObject claim = first("claims", "device_id", device, "coupon_id", c.getString("recordID"));
            a.put(coupon(c).put("barcode", claim == null ? "" : claim.getString("redeem_code")));
        }
        return orError(a, "recordID");
    }

    // claim_coupon toggles: a second claim by the same device takes the claim back
    private String claim(JSONObject d) throws JSONException {
        // A missing coupon_id reads as "" and answers Coupon not found.
        JSONObject c = first("coupons", "recordID", d.optString("coupon_id"));
        if (c == null) return "Coupon not found";
        JSONObject claim = first("claims", "device_id", device, "coupon_id", c.getString("recordID"));
        if (claim != null) {
            remove("claims", claim);
        } else {
            // The redeem code is whatever the client sent. redeem_date "" marks the claim as
            // unredeemed for redeemCoupon.
            table("claims").put(new JSONObject().put("coupon_id", c.getString("recordID")).put("biz_id", c.getString("bizID")).put("device_id", device)
                    .put("redeem_code", d.optString("redeem_code")).put("claim_date", now()).put("redeem_date", ""));
        }
        return "ok";
    }

    private String feed(String lastId) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        // Uses the same backward paging as coupons.
        for (JSONObject post : rows("feed")) if (before(post, lastId)) l.add(post);
        l.sort(byNumber("recordID").reversed());
        JSONArray a = new JSONArray();
        for (JSONObject post : l.subList(0, Math.min(PAGE, l.size()))) {
            JSONObject b = biz(post.getString("bizID"));
            JSONObject o = new JSONObject();
            for (String k : new String[]{"recordID", "bizID", "headLine", "story", "bodyImage", "postTime_date"}) o.put(k, post.getString(k));
            // Computed the same way as set_tap_like's reply, so the two counts agree.
            o.put("tap_likes", String.valueOf(num(post.getString("likes")) + post.getJSONArray("likers").length()));
            o.put("bizIcon", b.getString("biz_icon")).put("bizShortName", b.getString("biz_short_name"));
            o.put("cat_id", category(b).getString("cat_id")).put("cat_name", category(b).getString("cat_name"));
            a.put(o);
        }
        return orError(a, "recordID");
    }

    private String nearMe() throws JSONException {
        // A missing or bad lat, lng or distance reads as 0. A missing distance therefore keeps
        // only businesses at zero distance.
        double lat = number(arg("lat")), lng = number(arg("lng")), max = number(arg("distance"));
        // The earth's radius in miles for unit=mile and in kilometres otherwise, so distance is
        // read in the same unit.
        double radius = arg("unit").equals("mile") ? 3958.8 : 6371.0;
        Map<JSONObject, Double> away = new HashMap<>();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : bizInCategory(arg("cat_id"))) {
            // Businesses without coordinates are skipped rather than placed at 0,0.
            if (b.getString("lati").isEmpty() || b.getString("long").isEmpty()) continue;
            double d = haversine(lat, lng, number(b.getString("lati")), number(b.getString("long"))) * radius;
            if (d <= max) {
                l.add(b);
                away.put(b, d);
            }
        }
        // Nearest first, using the distances stored in the loop.
        l.sort(Comparator.comparingDouble(away::get));
        return orError(render(l), "biz_id");
    }

    // Central angle between two points, in radians (times the earth's radius gives the distance)
    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        // Haversine: a = sin²(Δlat/2) + cos lat1·cos lat2·sin²(Δlng/2), and the angle is
        // 2·asin(√a). For example, one degree of latitude gives about 0.01745 rad, which is about
        // 111 km with radius 6371.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    private String createApp(JSONObject d) throws JSONException {
        // The sub-category is checked before anything is written, so a bad one leaves the store
        // unchanged.
        JSONObject sub = first("subcategories", "sub_cat_id", d.optString("subcategoryId"));
        if (sub == null) return new JSONObject().put("responseCode", "0").put("message", "Unknown sub-category").toString();
        String owner = d.optString("ownerId", "0");
        // emailString wins; facebookEmail is used only when emailString is empty or missing.
        String email = d.optString("emailString").isEmpty() ? d.optString("facebookEmail") : d.optString("emailString");
        // An ownerId that is missing, empty or "0" creates an owner. An email already in owners is
        // refused, and an empty email skips that check.
        if (owner.isEmpty() || owner.equals("0")) {
            if (!email.isEmpty() && first("owners", "email", email) != null) {
                return new JSONObject().put("responseCode", "0").put("message", "This email already has an account").toString();
            }
            owner = String.valueOf(maxId("owners", "owner_id") + 1);
            table("owners").put(new JSONObject().put("owner_id", owner).put("email", email).put("password", d.optString("passwordString")).put("facebook_id", d.optString("facebookId")));
        } else if (first("owners", "owner_id", owner) == null) {
            return new JSONObject().put("responseCode", "0").put("message", "Unknown owner").toString();
        }
        JSONObject b = new JSONObject()
                .put("biz_id", String.valueOf(maxId("businesses", "biz_id") + 1))
                .put("sub_cat_id", sub.getString("sub_cat_id"))
                .put("biz_short_name", d.optString("appName").isEmpty() ? "My app" : d.optString("appName"))
                .put("biz_icon", "default_icon.png").put("description", "").put("biz_layout", "1")
                .put("lati", "").put("long", "").put("email", email).put("call", "").put("sms", "").put("biz_address", "")
                .put("editors", "0").put("owner_id", owner).put("website", d.optString("websiteUrl")).put("page_id", d.optString("pageId"))
                .put("modules", new JSONArray(db.getJSONArray("new_app_modules").toString())).put("rates", new JSONObject());
        table("businesses").put(b);
        // Reusing bizObject makes the reply's fields match what get_biz sends for the same app.
        JSONObject r = bizObject(b);
        JSONObject app = new JSONObject();
        for (String k : new String[]{"biz_id", "biz_first_id", "ms_view_type", "biz_layout", "biz_num_mod", "biz_short_name"}) app.put(k, r.get(k));
        return new JSONObject().put("responseCode", "1").put("responseAppData", app).toString();
    }

    // A right phone code binds this device to the business's customer with that phone (a new
    // customer when there is none); the coupons claimed from the customer's old device move along
    private void bindDevice(String bizId, String phone) throws JSONException {
        JSONObject c = null;
        for (JSONObject o : where("customers", "cust_biz_id", bizId)) {
            // Phones compare by digits only, so "555-0123" matches "5550123". When several
            // customers match, the last one in store order wins.
            if (o.getString("cust_phone1").replaceAll("\\D", "").equals(phone.replaceAll("\\D", ""))) c = o;
        }
        if (c == null) {
            c = new JSONObject();
            for (String k : CUST_KEYS) c.put(k, "");
            // cust_number is one above the highest one stored. cust_id is set below, to this
            // device.
            c.put("cust_number", String.valueOf(maxId("customers", "cust_number") + 1)).put("cust_biz_id", bizId).put("cust_phone1", phone)
                    .put("cust_state", "0").put("cust_country", "0").put("cust_need_photo_update", "0");
            table("customers").put(c);
        }
        // Claims are keyed by device, so the ones under the customer's previous cust_id move to
        // this device before cust_id is overwritten.
        for (JSONObject claim : where("claims", "device_id", c.getString("cust_id"), "biz_id", bizId)) claim.put("device_id", device);
        // A device is one customer of a business
        for (JSONObject other : where("customers", "cust_biz_id", bizId, "cust_id", device)) other.put("cust_id", "");
        // Other customers bound to this device were cleared first, so only c keeps it, even when c
        // was already bound.
        c.put("cust_id", device);
    }

    // Every value is a string; an empty section is "" ("0" for meetings, a recordID "0" row for coupons,
    // whose rows otherwise carry the coupon's id: the client reads the first row's recordID either way)
    private String personalZone(String bizId) throws JSONException {
        JSONObject c = first("customers", "cust_biz_id", bizId, "cust_id", device);
        // An unbound device looks up cust_number "-". New customers get numeric numbers from
        // maxId.
        String number = c == null ? "-" : c.getString("cust_number");
        JSONObject o = new JSONObject();

        JSONArray pushes = new JSONArray();
        for (JSONObject push : where("pushes", "biz_id", bizId)) {
            // Only pushes newer than last_push_id are sent. The copy drops biz_id and delivered,
            // so the list of devices stays on the server.
            if (num(push.getString("push_id")) <= num(arg("last_push_id"))) continue;
            JSONObject one = new JSONObject(push.toString());
            one.remove("biz_id");
            one.remove("delivered");
            pushes.put(one.put("push_in_server", "true"));
        }
        // A non-empty section is a JSON string nested in the reply. Here push is the text of
        // {featured:[...]}, not a nested object.
        o.put("push", pushes.length() == 0 ? "" : new JSONObject().put("featured", pushes).toString());

        JSONArray benefits = new JSONArray();
        for (JSONObject card : where("cards", "biz_id", bizId, "cust_number", number)) benefits.put(benefit(card));
        o.put("benefits", benefits.length() == 0 ? "" : benefits.toString());

        JSONArray chat = new JSONArray();
        for (JSONObject m : where("chat", "cust_number", number)) {
            // Chat is paged by ch_id above last_chat_id and wrapped as rows[0].chat_data.
            if (num(m.getString("ch_id")) <= num(arg("last_chat_id"))) continue;
            chat.put(new JSONObject().put("ch_id", m.getString("ch_id")).put("ch_time", m.getString("ch_time")).put("ch_message", m.getString("ch_message"))
                    .put("ch_dir", m.getString("ch_dir")).put("cust_id", c.getString("cust_id")).put("cust_pic", c.getString("cust_pic")));
        }
        o.put("messages", chat.length() == 0 ? "" : new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("chat_data", chat))).toString());

        JSONArray meetings = meetings(c);
        o.put("meetings", meetings.length() == 0 ? "0" : new JSONObject().put("featured", meetings).toString());

        JSONArray coupons = new JSONArray();
        for (JSONObject claim : where("claims", "device_id", device, "biz_id", bizId)) {
            // Each claim carries its coupon as a one-row JSON string under data.rows, with the
            // claim's own code and redeem date beside it.
            JSONObject coupon = coupon(first("coupons", "recordID", claim.getString("coupon_id")));
            coupons.put(new JSONObject().put("recordID", claim.getString("coupon_id")).put("data", new JSONObject().put("rows", new JSONArray().put(coupon)).toString())
                    .put("redeem_code", claim.getString("redeem_code")).put("redeem_date", claim.getString("redeem_date")));
        }
        if (coupons.length() == 0) coupons.put(new JSONObject().put("recordID", "0"));
        o.put("coupons", coupons.toString());

        JSONArray orders = orders(number, bizId);
        o.put("orders", orders.length() == 0 ? "" : orders.toString());
        return o.toString();
    }

    // ---- admin answers

    // Every key is always sent (an unknown customer gets empty lists)
    private String customerCard(JSONObject c, String bizId) throws JSONException {
        // An unknown customer becomes a placeholder whose number and id are "-". The lookups below
        // run on that key, and the form shows empty fields.
        if (c == null) c = new JSONObject().put("cust_number", "-").put("cust_id", "-");
        String number = c.getString("cust_number");
        // The details form: the customer's id sent back unchanged, then one field per detail,
        // labelled by its key ("cust_birth_date": "birth date"); the gender is a choice
        JSONArray fields = new JSONArray().put(field("cust_id", "hidden", c.getString("cust_id")));
        // optString gives "" for a detail the customer lacks, so the form always has the hidden id
        // plus all ten detail fields.
        for (String k : DETAIL_KEYS) fields.put(field(k, k.equals("cust_gender") ? "select" : "text", c.optString(k)));
        JSONObject details = new JSONObject().put("fields", fields);
        JSONArray history = new JSONArray();
        for (JSONObject h : where("history", "cust_number", number)) {
            history.put(new JSONObject().put("ch_created", h.getString("ch_created")).put("ch_status", h.getString("ch_status")).put("ch_short_mess", h.getString("ch_short_mess")));
        }
        JSONArray groups = new JSONArray();
        // Every group of the business is listed, marked connected when this customer's number is a
        // member.
        for (JSONObject g : where("groups", "biz_id", bizId)) groups.put(group(g, indexOf(g.getJSONArray("members"), number) >= 0));
        JSONArray rewards = new JSONArray(), loyalty = new JSONArray();
        for (JSONObject card : where("cards", "biz_id", bizId, "cust_number", number)) {
            // Each card goes to one list only. Redeemable cards (personal ones, or loyalty cards
            // once full) go to rewards in benefit form; loyalty cards not yet full go to loyalty
            // as bare card data.
            if (redeemable(card)) rewards.put(benefit(card));
            else loyalty.put(cardData(card));
        }
        JSONArray coupons = new JSONArray();
        // Coupons are found through claims under cust_id, the device the customer is bound to. The
        // redeem date is sent as cou_redeem_date here but as redeem_date in personalZone.
        for (JSONObject claim : where("claims", "device_id", c.getString("cust_id"), "biz_id", bizId)) {
            JSONObject coupon = coupon(first("coupons", "recordID", claim.getString("coupon_id")))
                    .put("redeem_code", claim.getString("redeem_code")).put("cou_redeem_date", claim.getString("redeem_date"));
            coupons.put(new JSONObject().put("data", coupon.toString()));
        }
        return new JSONObject().put("details", details).put("history", history).put("groups", groups).put("rewards", rewards)
                .put("coupons", coupons).put("meetings", meetings(c)).put("orders", orders(number, bizId)).put("loyalty", loyalty).toString();
    }

    private static JSONObject field(String name, String type, String value) throws JSONException {
        JSONArray options = new JSONArray();
        if (type.equals("select")) {
            options.put(new JSONObject().put("key", "female").put("value", "female")).put(new JSONObject().put("key", "male").put("value", "male"));
        }
        // The label drops the first five characters, the cust_ prefix, and turns underscores into
        // spaces. For example, cust_wedding_date gives "wedding date" and cust_id gives "id".
        return new JSONObject().put("name", name).put("label", name.substring(5).replace('_', ' ')).put("type", type).put("value", value).put("options", options);
    }

    private static JSONObject group(JSONObject g, boolean connected) throws JSONException {
        return new JSONObject().put("cg_id", g.getString("cg_id")).put("cg_name", g.getString("cg_name"))
                .put("cg_description", g.getString("cg_description")).put("connected", connected ? "1" : "0");
    }

    private static void member(JSONObject g, String custNumber, boolean in) throws JSONException {
        JSONArray members = g.getJSONArray("members");
        // Adding an existing member, or removing an absent one, changes nothing, so repeated saves
        // never duplicate a member.
        int at = indexOf(members, custNumber);
        if (in && at < 0) members.put(custNumber);
        if (!in && at >= 0) members.remove(at);
    }

    // ---- objects as the client reads them

    private JSONArray render(List<JSONObject> businesses) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject b : businesses) a.put(bizObject(b));
        return a;
    }

    private JSONObject bizObject(JSONObject b) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : BIZ_KEYS) o.put(k, b.getString(k));
        JSONArray modules = b.getJSONArray("modules");
        o.put("cat_id", category(b).getString("cat_id")).put("cat_name", category(b).getString("cat_name"));
        o.put("biz_modules", modules.toString()).put("biz_num_mod", String.valueOf(modules.length()));
        // The first module supplies biz_first_id and ms_view_type, so a business with an empty
        // modules array throws JSONException.
        o.put("biz_first_id", modules.getJSONObject(0).getString("mod_id")).put("ms_view_type", modules.getJSONObject(0).getString("ms_view_type"));
        o.put("rating", rating(b));
        return o;
    }

    private JSONObject coupon(JSONObject c) throws JSONException {
        JSONObject b = biz(c.getString("bizID"));
        // The coupon is copied through its text, so the added keys stay out of the stored coupon.
        // cuponClaimed counts claims from all devices.
        JSONObject o = new JSONObject(c.toString());
        o.put("cuponClaimed", String.valueOf(where("claims", "coupon_id", c.getString("recordID")).size()));
        o.put("timeLeft", daysLeft(c.getString("enddate")));
        o.put("bizIcon", b.getString("biz_icon")).put("cat_name", category(b).getString("cat_name"));
        o.put("long", b.getString("long")).put("lati", b.getString("lati")).put("sms", b.getString("sms")).put("call", b.getString("call")).put("email", b.getString("email"));
        return o;
    }

    // A benefit record: the card itself travels as a JSON string in "data"
    private static JSONObject benefit(JSONObject card) throws JSONException {
        return new JSONObject().put("recordID", card.getString("recordID")).put("benefit_type", card.getString("benefit_type"))
                .put("benefit_date", card.getString("benefit_date")).put("data", cardData(card).toString());
    }

    private static JSONObject cardData(JSONObject card) throws JSONException {
        JSONObject o = new JSONObject(card.toString());
        // Copy the card, then strip the keys kept on the server.
        for (String k : CARD_OUTER_KEYS) o.remove(k);
        return o;
    }

    private static boolean full(JSONObject card) throws JSONException {
        // A count that is not a number reads as 0. A card whose stamp_number is "" is therefore
        // full from the start.
        return num(card.getString("stamps")) >= num(card.getString("stamp_number"));
    }

    // Personal cards can be redeemed at once, loyalty cards once fully punched
    private static boolean redeemable(JSONObject card) throws JSONException {
        return !card.getString("benefit_type").equals("loyalty") || full(card);
    }

    private JSONArray meetings(JSONObject c) throws JSONException {
        JSONArray a = new JSONArray();
        // A null customer gives an empty list instead of throwing.
        if (c == null) return a;
        for (JSONObject m : where("meetings", "cust_number", c.getString("cust_number"))) {
            JSONObject o = new JSONObject(m.toString());
            o.remove("cust_number");
            // meet_cust_name is the customer's first name, or "" when it is unset.
            a.put(o.put("meet_cust_name", c.optString("cust_first_name")));
        }
        return a;
    }

    private JSONArray orders(String custNumber, String bizId) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject order : where("orders", "cust_number", custNumber, "biz_id", bizId)) {
            JSONObject o = new JSONObject(order.toString());
            o.remove("cust_number");
            // The copy sends items as a JSON string rather than an array.
            a.put(o.put("items", order.getJSONArray("items").toString()));
        }
        return a;
    }

    private static String rating(JSONObject b) {
        if (b == null) return "0";
        JSONObject rates = b.optJSONObject("rates");
        double sum = 0;
        int n = 0;
        // The average of all device votes, to one decimal place, in the US locale so the point is
        // a dot. For example, 4 and 5 give "4.5", and 3, 4 and 4 give "3.7".
        for (Iterator<String> it = rates.keys(); it.hasNext(); n++) sum += rates.optDouble(it.next());
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    private static String daysLeft(String endDate) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The end date is read as midnight UTC, and integer division truncates. For example,
            // 36 hours left gives 1; a past date gives 0, and so does an unparseable one.
            long days = (f.parse(endDate).getTime() - System.currentTimeMillis()) / 86400000L;
            return String.valueOf(Math.max(0, days));
        } catch (ParseException e) {
            return "0";
        }
    }

    // ---- store helpers

    private JSONObject biz(String id) throws JSONException {
        return first("businesses", "biz_id", id);
    }

    private JSONObject category(JSONObject b) throws JSONException {
        // Goes from the business to its sub-category, then to that sub-category's category: two
        // lookups per call.
        return first("categories", "cat_id", first("subcategories", "sub_cat_id", b.getString("sub_cat_id")).getString("cat_id"));
    }

    private List<JSONObject> bizInCategory(String catId) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        // An empty or "0" catId keeps every business.
        for (JSONObject b : rows("businesses")) if (catId.isEmpty() || catId.equals("0") || category(b).getString("cat_id").equals(catId)) l.add(b);
        return l;
    }

    private JSONArray table(String name) throws JSONException {
        return db.getJSONArray(name);
    }

    private List<JSONObject> rows(String name) throws JSONException {
        JSONArray a = table(name);
        List<JSONObject> l = new ArrayList<>();
        // A new list holding the stored row objects themselves. Changing a row changes the store,
        // but adding to the list does not.
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    // Rows whose values equal every given key/value pair
    private List<JSONObject> where(String name, String... keyValues) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : rows(name)) {
            boolean match = true;
            // Arguments are read as key, value pairs. optString makes a missing key read as "", so
            // asking for "" also matches rows that lack the key; with no pairs, every row matches.
            for (int i = 0; i < keyValues.length; i += 2) match &= o.optString(keyValues[i]).equals(keyValues[i + 1]);
            if (match) l.add(o);
        }
        return l;
    }

    private JSONObject first(String name, String... keyValues) throws JSONException {
        List<JSONObject> l = where(name, keyValues);
        // The first match in store order, or null.
        return l.isEmpty() ? null : l.get(0);
    }

    private void remove(String name, JSONObject row) throws JSONException {
        JSONArray a = table(name);
        for (int i = 0; i < a.length(); i++) {
            // Rows compare by identity, not by value, so a different row with the same values is
            // never removed.
            if (a.get(i) == row) {
                a.remove(i);
                return;
            }
        }
    }

    private int maxId(String name, String key) throws JSONException {
        int max = 0;
        // Non-numeric ids count as 0, and an empty table gives 0, so the first new id is 1.
        for (JSONObject o : rows(name)) max = Math.max(max, num(o.getString(key)));
        return max;
    }

    private static int indexOf(JSONArray a, String value) {
        // Compares the string forms of the elements; the first match wins.
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(value)) return i;
        return -1;
    }

    // Paging: rows older than the last id the client has ("" or "0" = the first page)
    private static boolean before(JSONObject o, String lastId) {
        return lastId.isEmpty() || lastId.equals("0") || num(o.optString("recordID")) < num(lastId);
    }

    private static Comparator<JSONObject> byNumber(String key) {
        // Sorts in numeric order, so "10" comes after "9".
        return Comparator.comparingInt(o -> num(o.optString(key)));
    }

    private static JSONArray array(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(o);
        return a;
    }

    // An empty list is sent as one record whose id is "error"
    private static String orError(JSONArray a, String idKey) throws JSONException {
        return a.length() == 0 ? new JSONArray().put(new JSONObject().put(idKey, "error")).toString() : a.toString();
    }

    private static String result(String r) throws JSONException {
        return new JSONObject().put("result", r).toString();
    }

    // A refusal names the string resource the client shows
    private static String refuse(String message) throws JSONException {
        return new JSONObject().put("result", "0").put("message", message).toString();
    }

    private String arg(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static int num(String s) {
        try {
            // The string is trimmed first. Anything that is not an int, such as "" or "2.5", gives
            // 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double number(String s) {
        try {
            // Trimmed first; anything that is not a number, such as "", gives 0.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        // A new formatter is built on every call, in UTC, in the same format as every timestamp
        // this class writes.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
