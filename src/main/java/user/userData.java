package user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.global.PaptapApplication;

import java.util.UUID;

import devTools.appHelpers;
import devTools.dbUtils;

/**
 * What the app knows about this device and its user: the device id sent to the server, the
 * country of the settings (country "1" means month-first dates and a 12-hour clock), the last
 * known position and the screen density. The settings are read by fillUserData at the app's
 * start and after they change; the device id and position when the class is first used, and the
 * position again by fillLocation once location is allowed.
 */
public class userData {

    public static String country = "";
    public static String deviceID = "";
    public static double latitude = 0;
    public static double longitude = 0;
    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;

    static {
        Context c = PaptapApplication.getAppContext();
        if (c != null) {
            deviceID = readDeviceId(c);
            fillLocation(c);
        }
    }

    public static String getDeviceId() {
        return deviceID;
    }

    /**
     * Reloads the settings row of the local database.
     */
    public static void fillUserData(Activity a) {
        fillUserData((Context) a);
    }

    /**
     * Takes the last position any enabled provider knows, when location access is allowed.
     */
    public static void fillLocation(Activity a) {
        fillLocation((Context) a);
    }

    public static void fillUserData(Context c) {
        Cursor dt = new dbUtils(c).dbGetRows("SELECT USR_COUNTRY_ID, LNG_PREFIX FROM tbl_settings LEFT JOIN tbl_languges ON LNG_ID = USR_DEFAULT_LNG");
        if (dt.getCount() > 0 && !dt.isNull(0))
            country = dt.getString(0);
        // the language of the settings row, until the settings screen saves one
        if (dt.getCount() > 0 && !dt.isNull(1) && appHelpers.getSession("lang", c).equals(""))
            appHelpers.setSession("lang", dt.getString(1), c);
        dt.close();
    }

    private static void fillLocation(Context c) {
        if (ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime()))
                best = l;
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }

    /**
     * The system's id for this device; where there is none, an id made once and kept in the
     * session "deviceID".
     */
    private static String readDeviceId(Context c) {
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && !id.equals(""))
            return id;
        id = appHelpers.getSession("deviceID", c);
        if (id.equals("")) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            appHelpers.setSession("deviceID", id, c);
        }
        return id;
    }
}
