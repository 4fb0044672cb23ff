package devTools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's local SQLite database. Callers build their own SQL strings, which run as given, with
 * values for their "?" marks.
 * Every instance shares one open helper per application context, so all threads use the same
 * connection and writes from worker threads do not lock out readers on the UI thread.
 */
public class dbUtils {

    private static final String DB_NAME = "app.db";
    private static final int DB_VERSION = 1;

    /**
     * The schema: every table and column the code reads or writes. Ids used in max() or numeric
     * order are INTEGER; the rest is TEXT, so quoted ('5') and bare (5) values compare alike.
     * Each "insert or replace" target has the key that makes a repeated sync replace its row.
     */
    private static final String[] SCHEMA = {
            "create table Country (country_id INTEGER PRIMARY KEY, country_name TEXT)",
            "create table state (state_id INTEGER PRIMARY KEY, state_name TEXT)",
            "create table tbl_languges (LNG_ID INTEGER PRIMARY KEY, LNG_NAME TEXT, LNG_PREFIX TEXT, LNG_DIRECT TEXT)",
            // one label_<LNG_PREFIX> and cat_name_<LNG_PREFIX> column per language
            "create table tbl_labels (id INTEGER, type INTEGER, label_eng TEXT, PRIMARY KEY (id, type))",
            "create table tbl_category (cat_id INTEGER PRIMARY KEY, cat_name_eng TEXT)",
            "create table tbl_settings (USR_COUNTRY_ID INTEGER, USR_STATE_ID INTEGER, USR_DEFAULT_LNG INTEGER, USR_DISTANCE_TYPE INTEGER, USR_DISTANCE INTEGER)",
            "create table tbl_favorites (biz_id INTEGER PRIMARY KEY, biz_short_name TEXT, biz_icon TEXT, biz_first_id INTEGER, biz_num_mod INTEGER,"
                    + " biz_layout INTEGER, biz_category_id INTEGER, biz_mainmenu_view_type TEXT, biz_tabbar TEXT,"
                    + " biz_currency TEXT, biz_address TEXT)",
            "create table tbl_biz_module (bm_biz_id INTEGER, bm_biz_mod_mod_id INTEGER, bm_biz_mod_mod_name TEXT, bm_biz_mod_pic TEXT,"
                    + " PRIMARY KEY (bm_biz_id, bm_biz_mod_mod_id))",
            "create table tbl_mod_struct (ms_biz_id INTEGER, ms_mod_id INTEGER, ms_level_no INTEGER, ms_view_type TEXT,"
                    + " PRIMARY KEY (ms_biz_id, ms_mod_id, ms_level_no))",
            // benefit records of the personal zone, "data" kept as the JSON text the server sends
            "create table tbl_benefits (benefit_id INTEGER, benefit_biz_id INTEGER, benefit_type TEXT, benefit_date TEXT, benefit_data TEXT,"
                    + " PRIMARY KEY (benefit_id, benefit_biz_id))",
            "create table tbl_Customers (cust_id TEXT, cust_biz_id INTEGER, cust_first_name TEXT, cust_email TEXT, cust_phone1 TEXT, cust_phone2 TEXT,"
                    + " cust_address TEXT, cust_city TEXT, cust_zip TEXT, cust_state TEXT, cust_country TEXT, cust_gender TEXT, cust_birth_date TEXT,"
                    + " cust_wedding_date TEXT, cust_pic TEXT, cust_last_seen TEXT, new_messages INTEGER DEFAULT 0, cust_send_email INTEGER,"
                    + " cust_ship_name TEXT, cust_ship_address1 TEXT, cust_ship_address2 TEXT, cust_ship_country TEXT, cust_ship_state TEXT,"
                    + " cust_ship_zip TEXT, cust_ship_phone TEXT, cust_ship_city TEXT, PRIMARY KEY (cust_id, cust_biz_id))",
            "create table tbl_Chat (msg_id INTEGER PRIMARY KEY, msg_biz_id INTEGER, msg_cust_id TEXT, msg_time TEXT, msg_text TEXT, msg_dir TEXT,"
                    + " msg_cust_pic TEXT, msg_new INTEGER)",
            "create table tbl_push (push_id INTEGER PRIMARY KEY, push_biz_id INTEGER, push_html TEXT, push_message TEXT, push_open_time TEXT,"
                    + " push_sent_time TEXT, push_in_server TEXT, push_header TEXT, push_type INTEGER, push_external_id INTEGER, push_level INTEGER,"
                    + " push_mod_id TEXT, push_view_android TEXT)",
            "create table tbl_events (meet_id INTEGER PRIMARY KEY, meet_secondary_id INTEGER, meet_biz_id INTEGER, meet_emp_id INTEGER,"
                    + " meet_emp_name TEXT, meet_type_id INTEGER, meet_type_name TEXT, meet_start_timestamp INTEGER, meet_end_timestamp INTEGER,"
                    + " meet_cust_name TEXT, meet_emp_pic TEXT)",
            "create table tbl_coupons (cou_id TEXT PRIMARY KEY, cou_biz_id TEXT, cou_type TEXT, cou_laimed TEXT, cou_header TEXT, cou_image TEXT,"
                    + " cou_description TEXT, cou_timeLeft TEXT, cou_hours TEXT, cou_disclaimer TEXT, cou_fulldescription TEXT, cou_terms TEXT,"
                    + " cou_enddate TEXT, cou_bizIcon TEXT, cou_cat_name TEXT, cou_long TEXT, cou_lati TEXT, cou_call TEXT, cou_sms TEXT, cou_email TEXT,"
                    + " cou_bizShortName TEXT, price TEXT, vat TEXT, item_id TEXT, redeem_code TEXT, redeem_date TEXT)",
            "create table tbl_orders (ord_biz_id INTEGER, ord_server_id INTEGER, ord_date TEXT, ord_sub_total TEXT, ord_vat TEXT, ord_total TEXT,"
                    + " ord_status TEXT, ord_status_date TEXT, ord_paymentMethodType TEXT, ord_paymentMethodLast4Digits TEXT, ord_paymentStatus TEXT,"
                    + " ord_sip_name TEXT, ord_sip_country TEXT, ord_sip_state TEXT, ord_sip_city TEXT, ord_sip_address1 TEXT, ord_sip_address2 TEXT,"
                    + " ord_sip_zip TEXT, ord_sip_phone TEXT, ord_SippingPrice TEXT, ord_ShippingTypeID TEXT, ord_ShippingTypeName TEXT,"
                    + " ord_ShippingTypeDays TEXT, ord_long_id TEXT, ord_status_name TEXT, ord_currency TEXT, ord_products TEXT,"
                    + " PRIMARY KEY (ord_biz_id, ord_server_id))",
            "create table tbl_like (like_record_id TEXT PRIMARY KEY, like_score TEXT)"
    };

    // Country 1 is the one with states (and month-first dates); ids are the seed's own.
    private static final String[] COUNTRIES = {"United States", "Canada", "United Kingdom", "Ireland", "Australia",
            "Israel", "Germany", "France", "Italy", "Spain", "Netherlands", "Mexico", "Brazil", "India"};

    private static final String[] STATES = {"Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado",
            "Connecticut", "Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois",
            "Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland", "Massachusetts", "Michigan",
            "Minnesota", "Mississippi", "Missouri", "Montana", "Nebraska", "Nevada", "New Hampshire", "New Jersey",
            "New Mexico", "New York", "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania",
            "Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia",
            "Washington", "West Virginia", "Wisconsin", "Wyoming"};

    private static Helper helper;

    private final SQLiteDatabase db;

    public dbUtils(Context c) {
        db = getHelper(c).getWritableDatabase();
    }

    /**
     * Runs a query and returns its cursor already on the first row (callers read columns
     * without moving), with args for its "?" marks. Never null; an empty result has getCount() 0.
     */
    public Cursor dbGetRows(String sql, String... args) {
        Cursor dt = db.rawQuery(sql, args);
        dt.moveToFirst();
        return dt;
    }

    /**
     * First column of the first row, with args for its "?" marks. "" when there is no row, the
     * value is NULL or the query fails, so callers can test it with equals("") or isEmpty().
     */
    public String dbGetString(String sql, String... args) {
        Cursor dt = null;
        try {
            dt = db.rawQuery(sql, args);
            if (!dt.moveToFirst() || dt.isNull(0))
                return "";
            return dt.getString(0);
        } catch (Exception e) {
            Log.e("dbUtils", "dbGetString: " + e.getMessage());
            return "";
        } finally {
            if (dt != null)
                dt.close();
        }
    }

    /**
     * Runs an insert, update or delete, with args for its "?" marks. Errors are logged, not
     * thrown: several callers run in handlers that do not catch them.
     */
    public void dbExecuteSQL(String sql, Object... args) {
        try {
            db.execSQL(sql, args);
        } catch (Exception e) {
            Log.e("dbUtils", "dbExecuteSQL: " + e.getMessage());
        }
    }

    // A new application context (e.g. a new test) gets its own helper and database file.
    private static synchronized Helper getHelper(Context c) {
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        if (helper == null || helper.context != app)
            helper = new Helper(app);
        return helper;
    }

    private static class Helper extends SQLiteOpenHelper {

        private final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        /**
         * Creates the schema and the rows the screens read on first start: countries, states,
         * the language, the About label (id 6, type 2, cached text) and the one settings row.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA)
                db.execSQL(sql);
            for (int i = 0; i < COUNTRIES.length; i++)
                db.execSQL("insert into Country (country_id, country_name) values (?, ?)", new Object[]{i + 1, COUNTRIES[i]});
            for (int i = 0; i < STATES.length; i++)
                db.execSQL("insert into state (state_id, state_name) values (?, ?)", new Object[]{i + 1, STATES[i]});
            db.execSQL("insert into tbl_languges (LNG_ID, LNG_NAME, LNG_PREFIX, LNG_DIRECT) values (?, ?, ?, ?)",
                    new Object[]{1, "English", "eng", "ltr"});
            db.execSQL("insert into tbl_labels (id, type, label_eng) values (?, ?, ?)", new Object[]{6, 2, ""});
            // United States, no state chosen yet, English, km, 50
            db.execSQL("insert into tbl_settings (USR_COUNTRY_ID, USR_STATE_ID, USR_DEFAULT_LNG, USR_DISTANCE_TYPE, USR_DISTANCE) values (?, ?, ?, ?, ?)",
                    new Object[]{1, 0, 1, 0, 50});
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
