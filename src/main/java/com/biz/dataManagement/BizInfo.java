package com.biz.dataManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.global.PaptapApplication;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The business ("biz") the app is showing. Its data is static, in BizProperty, so every screen
 * reads the same business. An instance loads one business from the local database, installs it
 * there as a favourite or removes it, and keeps the benefits of its personal zone.
 * Local tables: tbl_favorites (the business), tbl_biz_module (its modules), tbl_mod_struct (the
 * view type of its first screen), tbl_benefits and tbl_orders (the customer's data there).
 */
public class BizInfo {

  /**
   * Makes bizId the current business and loads its local copy when it is a favourite, so
   * BizProperty.get_in_favorites() answers for bizId afterwards. Touches no views, so it runs on
   * any thread.
   */
  public BizInfo(String bizId, Activity act) {
    BizProperty.bizGeneralInfoData.setBiz_id(bizId);
    fillDataDB(bizId, act);
  }

  /**
   * Loads the favourite bizId from the local database into BizProperty: its name, icon, first
   * module, module count, category, currency, address, modules and action menu. When bizId is
   * not a favourite, the favourite flag is "0", its name empty and its modules and menu are empty.
   */
  public void fillDataDB(String bizId, Activity act) {
    dbUtils db = new dbUtils(act);
    Cursor dt = db.dbGetRows("select * from tbl_favorites where biz_id=?", bizId);
    if (dt.getCount() > 0) {
      BizGeneralInfoData info = BizProperty.bizGeneralInfoData;
      info.setBiz_id(bizId);
      info.setBiz_short_name(dt.getString(dt.getColumnIndex("biz_short_name")));
      info.setBiz_icon(dt.getString(dt.getColumnIndex("biz_icon")));
      info.setBiz_first_mod(dt.getInt(dt.getColumnIndex("biz_first_id")));
      info.setBiz_mod_count(dt.getInt(dt.getColumnIndex("biz_num_mod")));
      info.setBiz_category_id(dt.getString(dt.getColumnIndex("biz_category_id")));
      info.setMainMenuViewType(dt.getString(dt.getColumnIndex("biz_mainmenu_view_type")));
      info.setCurrency(dt.getString(dt.getColumnIndex("biz_currency")));
      info.setBiz_addr_street(dt.getString(dt.getColumnIndex("biz_address")));
      BizProperty.in_favorites = "1";
      BizProperty.dataFull = true;
      BizProperty.tabbar = readTabbar(dt.getString(dt.getColumnIndex("biz_tabbar")));
    } else {
      BizProperty.in_favorites = "0";
      // not the name of the business shown before
      BizProperty.bizGeneralInfoData.setBiz_short_name("");
      BizProperty.tabbar = new JSONArray();
    }
    dt.close();
    BizProperty.modules = loadModules(db, bizId);
  }

  public void saveFavorite(Activity act, boolean replace) {
    saveFavorite(act, replace, null);
  }

  /**
   * Installs the current business as a favourite. Its details come from the extras of act, the
   * business info screen (bizname, biz_first_id, biz_num_mod, ms_view_type, biz_layout and the
   * biz_modules list); the icon is the one already set on bizGeneralInfoData, downloaded into the
   * cache under icon/<biz_id>. Its action menu (the "tabbar" of the business's data), currency,
   * address and category (stored in tbl_category) come from the back end; none when that fails.
   * With replace, the module rows of an earlier copy are removed first. Progress goes to pd (max
   * 100) when given. Runs on a worker thread.
   */
  public void saveFavorite(Activity act, boolean replace, ProgressDialog pd) {
    Bundle b = act.getIntent().getExtras();
    BizGeneralInfoData info = BizProperty.bizGeneralInfoData;
    String bizId = info.getBiz_id();
    String firstId = b.getString("biz_first_id");
    String viewType = b.getString("ms_view_type");
    info.setBiz_short_name(b.getString("bizname"));
    info.setBiz_first_mod(Integer.parseInt(firstId));
    info.setBiz_mod_count(Integer.parseInt(b.getString("biz_num_mod")));
    // The view type of the first screen is the main menu's when the first module is "0".
    if (firstId.equals("0")) {
      info.setMainMenuViewType(viewType);
    }

    dbUtils db = new dbUtils(act);
    String tabbar = "[]";
    try {
      JSONObject biz = appApi.get_biz(bizId, act);
      tabbar = biz.optString("tabbar", "[]");
      readPlace(biz);
      // Its category, so the favourites show the category's name.
      info.setBiz_category_id(biz.getString("cat_id"));
      db.dbExecuteSQL(String.format("insert or replace into tbl_category (cat_id,cat_name_%s) values (?,?)", appHelpers.getSession("lang", act)),
          biz.getString("cat_id"), biz.getString("cat_name"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The icon, cached where the favourites and the home shortcut read it.
    String icon = info.getBiz_icon();
    new myImageLoader(act).SaveImageFromUrl(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("paptapUrl", act), icon), icon),
        String.format("icon/%s", bizId));

    if (replace) {
      db.dbExecuteSQL("delete from tbl_biz_module where bm_biz_id=?", bizId);
      db.dbExecuteSQL("delete from tbl_mod_struct where ms_biz_id=?", bizId);
    }
    db.dbExecuteSQL("insert or replace into tbl_favorites (biz_id,biz_short_name,biz_icon,biz_first_id,biz_num_mod,biz_layout,biz_category_id,biz_mainmenu_view_type,"
        + "biz_tabbar,biz_currency,biz_address) values (?,?,?,?,?,?,?,?,?,?,?)",
        bizId, info.getBiz_short_name(), info.getBiz_icon(), firstId, b.getString("biz_num_mod"), b.getString("biz_layout"),
        info.getBiz_category_id(), info.getMainMenuViewType(), tabbar, info.getCurrency(), info.getBiz_addr_street());
    showProgress(act, pd, 30);

    // Each module becomes a row, with the view type of its first screen when it has one.
    for (PTBizModData mod : readModules(b.getString("biz_modules"))) {
      db.dbExecuteSQL("insert or replace into tbl_biz_module (bm_biz_id,bm_biz_mod_mod_id,bm_biz_mod_mod_name,bm_biz_mod_pic) values (?,?,?,?)",
          bizId, mod.getBiz_mod_id(), mod.getBiz_mod_name(), mod.getBiz_mod_pic());
      if (!mod.getMs_view_type().equals("")) {
        db.dbExecuteSQL("insert or replace into tbl_mod_struct (ms_biz_id,ms_mod_id,ms_level_no,ms_view_type) values (?,?,1,?)",
            bizId, mod.getBiz_mod_id(), mod.getMs_view_type());
      }
    }
    showProgress(act, pd, 70);

    // Level 1 of the first module: the screen the favourite opens with.
    db.dbExecuteSQL("insert or replace into tbl_mod_struct (ms_biz_id,ms_mod_id,ms_level_no,ms_view_type) values (?,?,1,?)",
        bizId, firstId, viewType);
    BizProperty.modules = loadModules(db, bizId);
    BizProperty.tabbar = readTabbar(tabbar);
    BizProperty.in_favorites = "1";
    showProgress(act, pd, 100);
  }

  /**
   * Fills BizProperty with the current business as the back end sends it (get_biz), without
   * making it a favourite: its name, its modules (with their view types), its action menu, its
   * currency and address.
   * Nothing changes when the call fails. Runs on a worker thread.
   */
  public void fillDataServer(Activity act) {
    try {
      JSONObject biz = appApi.get_biz(BizProperty.bizGeneralInfoData.getBiz_id(), act);
      BizProperty.modules = readModules(biz.getString("biz_modules"));
      BizProperty.tabbar = readTabbar(biz.optString("tabbar", "[]"));
      BizProperty.bizGeneralInfoData.setBiz_short_name(biz.getString("biz_short_name"));
      readPlace(biz);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the current business from the local favourites with its modules. bizGeneralInfoData
   * keeps its values, so its name and id can still remove the home shortcut.
   */
  public void deleteFavorite(Activity act) {
    dbUtils db = new dbUtils(act);
    String bizId = BizProperty.bizGeneralInfoData.getBiz_id();
    db.dbExecuteSQL("delete from tbl_favorites where biz_id=?", bizId);
    db.dbExecuteSQL("delete from tbl_biz_module where bm_biz_id=?", bizId);
    db.dbExecuteSQL("delete from tbl_mod_struct where ms_biz_id=?", bizId);
    BizProperty.in_favorites = "0";
  }

  /**
   * Stores the personal zone's benefits of the current business in place of the earlier ones.
   * Each record: recordID, benefit_type ("loyalty"/"personal"), benefit_date and data (the card,
   * as JSON text). A record missing one of these is skipped.
   */
  public void fillDataBenefits(JSONArray benefits, Context c) {
    dbUtils db = new dbUtils(c);
    String bizId = BizProperty.bizGeneralInfoData.getBiz_id();
    db.dbExecuteSQL("delete from tbl_benefits where benefit_biz_id=?", bizId);
    for (int i = 0; i < benefits.length(); i++) {
      try {
        JSONObject benefit = benefits.getJSONObject(i);
        db.dbExecuteSQL("insert or replace into tbl_benefits (benefit_id,benefit_biz_id,benefit_type,benefit_date,benefit_data) values (?,?,?,?,?)",
            benefit.getString("recordID"), bizId, benefit.getString("benefit_type"), benefit.getString("benefit_date"), benefit.getString("data"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The card of benefit benefitId of the current business, as a one-element list (empty when the
   * benefit is not stored or its card cannot be read). The benefit's id, date and type are copied
   * onto the card.
   */
  public static ArrayList<PTLoyaltyObject> get_loyaltys_db(String benefitId, Context c) {
    ArrayList<PTLoyaltyObject> data = new ArrayList<PTLoyaltyObject>();
    dbUtils db = new dbUtils(c);
    Cursor dt = db.dbGetRows("select * from tbl_benefits where benefit_id=? and benefit_biz_id=?",
        benefitId, BizProperty.bizGeneralInfoData.getBiz_id());
    if (dt.getCount() > 0) {
      try {
        JSONObject card = new JSONObject(dt.getString(dt.getColumnIndex("benefit_data")));
        PTLoyaltyObject oneCard = new PTLoyaltyObject();
        oneCard.setCard_id(card.getString("card_id"));
        oneCard.setImage(card.getString("image"));
        oneCard.setHeader(card.getString("header"));
        oneCard.setDescription(card.getString("description"));
        oneCard.setProgram_type(card.getString("program_type"));
        oneCard.setStamp_type(card.getString("stamp_type"));
        oneCard.setStamp_number(card.getString("stamp_number"));
        oneCard.setReward_type(card.getString("reward_type"));
        oneCard.setReward_number(card.getString("reward_number"));
        oneCard.setValid_from(card.getString("valid_from"));
        oneCard.setValid_to(card.getString("valid_to"));
        oneCard.setDisclaimer(card.getString("disclaimer"));
        oneCard.setCustomer_card_id(card.getString("customer_card_id"));
        oneCard.setStamps(card.getString("stamps"));
        oneCard.setCustomer_card_redeemed(card.getString("customer_card_redeemed"));
        oneCard.setCustomer_card_code(card.getString("customer_card_code"));
        oneCard.setBenefit_id(dt.getString(dt.getColumnIndex("benefit_id")));
        oneCard.setBenefit_date(dt.getString(dt.getColumnIndex("benefit_date")));
        oneCard.setBenefit_type(dt.getString(dt.getColumnIndex("benefit_type")));
        data.add(oneCard);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    dt.close();
    return data;
  }

  // The modules of bizId in the order they were stored.
  private static ArrayList<PTBizModData> loadModules(dbUtils db, String bizId) {
    ArrayList<PTBizModData> list = new ArrayList<PTBizModData>();
    Cursor dt = db.dbGetRows("select * from tbl_biz_module where bm_biz_id=? order by rowid", bizId);
    if (dt.getCount() > 0) {
      do {
        PTBizModData mod = new PTBizModData();
        mod.setBiz_mod_id(dt.getString(dt.getColumnIndex("bm_biz_mod_mod_id")));
        mod.setBiz_mod_name(dt.getString(dt.getColumnIndex("bm_biz_mod_mod_name")));
        mod.setBiz_mod_pic(dt.getString(dt.getColumnIndex("bm_biz_mod_pic")));
        list.add(mod);
      } while (dt.moveToNext());
    }
    dt.close();
    return list;
  }

  // The modules of a biz_modules list that carry their id, in order, up to an unreadable entry.
  private static ArrayList<PTBizModData> readModules(String json) {
    ArrayList<PTBizModData> list = new ArrayList<PTBizModData>();
    try {
      JSONArray mods = new JSONArray(json);
      for (int i = 0; i < mods.length(); i++) {
        JSONObject mod = mods.getJSONObject(i);
        if (!mod.optString("mod_id").equals("")) {
          PTBizModData m = new PTBizModData();
          m.setBiz_mod_id(mod.optString("mod_id"));
          m.setBiz_mod_name(mod.optString("mod_name"));
          m.setBiz_mod_pic(mod.optString("mod_pic"));
          m.setMs_view_type(mod.optString("ms_view_type"));
          list.add(m);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  // The currency and the address (kept whole as its street part) of the back end's business record.
  private static void readPlace(JSONObject biz) {
    BizProperty.bizGeneralInfoData.setCurrency(biz.optString("currency"));
    BizProperty.bizGeneralInfoData.setBiz_addr_street(biz.optString("biz_address"));
  }

  // A stored action menu; an unreadable one is empty.
  private static JSONArray readTabbar(String tabbar) {
    try {
      return new JSONArray(tabbar);
    } catch (Exception e) {
      return new JSONArray();
    }
  }

  private static void showProgress(Activity act, final ProgressDialog pd, final int percent) {
    if (pd != null) {
      act.runOnUiThread(new Runnable() {
        public void run() {
          pd.setProgress(percent);
        }
      });
    }
  }

  /**
   * The current business, read by the whole app. bizGeneralInfoData and themeObject exist from
   * class load, so they can be written before any BizInfo is made.
   */
  public static class BizProperty {

    public static BizGeneralInfoData bizGeneralInfoData = new BizGeneralInfoData();
    public static PTThemeObject themeObject = new PTThemeObject();

    // "1" when the current business is a local favourite.
    private static String in_favorites = "0";
    // The business's data must be fetched again before use.
    private static boolean must_update = false;
    // The business's data is fully loaded; false forces a reload.
    private static boolean dataFull = false;
    // The screen the business app's back navigation returns to ("category.Category", ...).
    private static String biz_first_name = "";
    private static ArrayList<PTBizModData> modules = new ArrayList<PTBizModData>();
    /**
     * Entries of the business app's action menu: fu_label (the text), fuselector (the method the
     * tap runs) and fu_type (the kind). They come with the business's data at install.
     */
    private static JSONArray tabbar = new JSONArray();

    public static String get_in_favorites() {
      return in_favorites;
    }

    public static void set_must_update(boolean mustUpdate) {
      must_update = mustUpdate;
    }

    public static void set_dataFull(boolean full) {
      dataFull = full;
    }

    public static void set_biz_first_name(String name) {
      biz_first_name = name;
    }

    // "" when the business has no currency set.
    public static String get_ess_currency() {
      String currency = bizGeneralInfoData.getCurrency();
      return currency == null ? "" : currency;
    }

    // Street and number, town and postal code, the empty parts left out.
    public static String get_biz_full_address() {
      StringBuilder address = new StringBuilder();
      String street = String.format("%s %s", text(bizGeneralInfoData.getBiz_addr_street()), text(bizGeneralInfoData.getBiz_addr_no())).trim();
      for (String part : new String[]{street, text(bizGeneralInfoData.getBiz_addr_town_id()), text(bizGeneralInfoData.getBiz_postal_code())}) {
        if (!part.equals("")) {
          if (address.length() > 0)
            address.append(", ");
          address.append(part);
        }
      }
      return address.toString();
    }

    /**
     * The action-menu entries whose fu_type is not in exclude, keyed "0".."n-1" in order, each an
     * org.json.JSONObject.
     */
    public static HashMap<String, Object> get_tabbar(ArrayList<String> exclude, Activity act) {
      HashMap<String, Object> list = new HashMap<String, Object>();
      for (int i = 0; i < tabbar.length(); i++) {
        JSONObject entry = tabbar.optJSONObject(i);
        if (entry != null && !exclude.contains(entry.optString("fu_type"))) {
          list.put(String.valueOf(list.size()), entry);
        }
      }
      return list;
    }

    /**
     * The modules the business app's menu shows: those with a picture, keyed "0".."n-1" in
     * order, each a PTBizModData.
     */
    public static HashMap<String, Object> get_filtered_biz_modules() {
      HashMap<String, Object> list = new HashMap<String, Object>();
      for (PTBizModData mod : modules) {
        if (!text(mod.getBiz_mod_pic()).trim().equals("")) {
          list.put(String.valueOf(list.size()), mod);
        }
      }
      return list;
    }

    // Position of module modId among the business's modules, -1 when it lacks the module.
    public static int get_biz_modules_position(String modId) {
      for (int i = 0; i < modules.size(); i++) {
        if (modId.equals(modules.get(i).getBiz_mod_id())) {
          return i;
        }
      }
      return -1;
    }

    // The stored benefits of the current business, newest first.
    public static ArrayList<PTBenefitObject> get_benefits() {
      ArrayList<PTBenefitObject> data = new ArrayList<PTBenefitObject>();
      dbUtils db = new dbUtils(PaptapApplication.getAppContext());
      Cursor dt = db.dbGetRows("select * from tbl_benefits where benefit_biz_id=? order by benefit_date desc",
          bizGeneralInfoData.getBiz_id());
      if (dt.getCount() > 0) {
        do {
          PTBenefitObject benefit = new PTBenefitObject();
          benefit.setBenefitID(dt.getInt(dt.getColumnIndex("benefit_id")));
          benefit.setType(dt.getString(dt.getColumnIndex("benefit_type")));
          benefit.setDate(dt.getString(dt.getColumnIndex("benefit_date")));
          benefit.setData(dt.getString(dt.getColumnIndex("benefit_data")));
          data.add(benefit);
        } while (dt.moveToNext());
      }
      dt.close();
      return data;
    }

    /**
     * The stored orders of the current business, newest first; orderId "" gives all of them,
     * otherwise only the order with that server id. Products are read back from the stored
     * items text.
     */
    public static ArrayList<PTOrderObject> get_orders(String orderId) {
      ArrayList<PTOrderObject> data = new ArrayList<PTOrderObject>();
      dbUtils db = new dbUtils(PaptapApplication.getAppContext());
      Cursor dt = orderId.equals("")
          ? db.dbGetRows("select * from tbl_orders where ord_biz_id=? order by ord_date desc", bizGeneralInfoData.getBiz_id())
          : db.dbGetRows("select * from tbl_orders where ord_biz_id=? and ord_server_id=? order by ord_date desc", bizGeneralInfoData.getBiz_id(), orderId);
      if (dt.getCount() > 0) {
        do {
          PTOrderObject order = new PTOrderObject();
          order.setOrderServerID(column(dt, "ord_server_id"));
          order.setOrderDate(column(dt, "ord_date"));
          order.setSubTotal(column(dt, "ord_sub_total"));
          order.setVat(column(dt, "ord_vat"));
          order.setTotal(column(dt, "ord_total"));
          order.setOrderStatus(column(dt, "ord_status"));
          order.setLastStatusDate(column(dt, "ord_status_date"));
          order.setPaymentMethodType(column(dt, "ord_paymentMethodType"));
          order.setPaymentMethodLast4Digits(column(dt, "ord_paymentMethodLast4Digits"));
          order.setPaymentStatus(column(dt, "ord_paymentStatus"));
          order.setShipName(column(dt, "ord_sip_name"));
          order.setShipCountry(column(dt, "ord_sip_country"));
          order.setShipState(column(dt, "ord_sip_state"));
          order.setShipCity(column(dt, "ord_sip_city"));
          order.setShipAddress1(column(dt, "ord_sip_address1"));
          order.setShipAddress2(column(dt, "ord_sip_address2"));
          order.setShipZip(column(dt, "ord_sip_zip"));
          order.setShipPhone(column(dt, "ord_sip_phone"));
          order.setSippingPrice(column(dt, "ord_SippingPrice"));
          order.setShippingTypeID(column(dt, "ord_ShippingTypeID"));
          order.setShippingTypeName(column(dt, "ord_ShippingTypeName"));
          order.setShippingTypeDays(column(dt, "ord_ShippingTypeDays"));
          order.setOrderLongID(column(dt, "ord_long_id"));
          order.setOrderStatusName(column(dt, "ord_status_name"));
          order.setCurrency(column(dt, "ord_currency"));
          order.setProductsAsString(column(dt, "ord_products"));

          // Items that cannot be read leave the product list short (or empty), never null.
          ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
          try {
            JSONArray items = new JSONArray(order.getProductsAsString());
            for (int j = 0; j < items.length(); j++) {
              JSONObject jsItem = items.getJSONObject(j);
              HashMap<String, String> item = new HashMap<String, String>();
              item.put("tri_name", jsItem.getString("tri_name"));
              item.put("tri_quantity", jsItem.getString("tri_quantity"));
              item.put("tri_price", jsItem.getString("tri_price"));
              item.put("tri_variation_values", jsItem.getString("tri_variation_values"));
              item.put("md_icon", jsItem.getString("md_icon"));
              products.add(item);
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          order.setProducts(products);
          data.add(order);
        } while (dt.moveToNext());
      }
      dt.close();
      return data;
    }

    // A text column, "" for NULL.
    private static String column(Cursor dt, String name) {
      return text(dt.getString(dt.getColumnIndex(name)));
    }

    private static String text(String value) {
      return value == null ? "" : value;
    }
  }
}
