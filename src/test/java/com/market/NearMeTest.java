/*
 * Tests the near-me map screen, which asks for location and then places businesses within the set
 * distance of the user as markers, with a range circle. There are two ways in. nearMe() goes
 * through the featured tab and answers the permission request by hand through allow(). nearMeAt()
 * grants the permission beforehand and puts the position in userData's static fields. map() gets
 * the GoogleMap from the map fragment. The distance unit and range come from tbl_settings, which
 * tests update before opening a screen.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.MapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devTools.dbUtils;
import user.userData;

/** Job 12: businesses near the user on a map. */
@RunWith(RobolectricTestRunner.class)
public class NearMeTest {

    /**
     * Fine then coarse: assertArrayEquals checks that the screen requests these in exactly this
     * order.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Before
    public void setUp() {
        Run.server();
    }

    /** The near-me tab from the market's start; it asks for the location permission first. */
    static Main nearMe() {
        Main featured = FeaturedTest.start();
        featured.btn_near_me_Click(null);
        Main nearMe = (Main) Run.next(featured);
        assertEquals("nearme", nearMe.getIntent().getStringExtra("layout"));
        assertArrayEquals(LOCATION, shadowOf(nearMe).getLastRequestedPermission().requestedPermissions);
        return nearMe;
    }

    /** The user allows location while the device is at lat, lng. */
    static void allow(Main nearMe, double lat, double lng) {
        // Grants both permissions and places a GPS position at lat, lng before the result is
        // reported, so a last known location is available when the screen handles the grant.
        shadowOf(nearMe.getApplication()).grantPermissions(LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) nearMe.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Calls the screen's result handler directly with request code 1 and both permissions
        // granted.
        nearMe.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    static GoogleMap map(Main nearMe) {
        SupportMapFragment f = (SupportMapFragment) nearMe.getSupportFragmentManager().findFragmentById(R.id.mapview);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync delivers the map to a callback. The one-element array gives the lambda
        // somewhere to store it, because a lambda may only capture effectively final locals.
        f.getMapAsync(m -> map[0] = m);
        Run.until(() -> map[0] != null);
        return map[0];
    }

    /** Main on the near-me screen as the tab opens it, location allowed before, the user at lat, lng. */
    static Main nearMeAt(double lat, double lng) {
        // The permission is already granted and the position is set in userData, so this route
        // sends no permission result and sets no GPS position.
        shadowOf((Application) Run.app()).grantPermissions(LOCATION);
        userData.latitude = lat;
        userData.longitude = lng;
        return MarketScreensTest.screen("nearme", null, null);
    }

    static List<String> titles(GoogleMap map) {
        List<String> l = new ArrayList<>();
        for (Marker m : map.getMarkers()) l.add(m.getTitle());
        return l;
    }

    @Test
    public void businessesAroundTheUserAndTheirPanel() {
        Main nearMe = nearMe();
        allow(nearMe, 32.08, 34.78);
        GoogleMap map = map(nearMe);
        // Markers appear only after the back end replies, so the test waits for the first one.
        Run.until(() -> map.getMarkers().size() > 0);
        // The category bar holds All followed by the three categories.
        assertEquals("All\nFood & Drink\nShopping\nHealth & Beauty\n", Run.texts(nearMe.findViewById(R.id.categoryLayout)));
        // the seed's km and 50: the four in and around Tel Aviv, nearest first
        assertEquals(Arrays.asList("Sea Breeze Grill", "Morning Cup", "Urban Threads", "Iron Gym"), titles(map));
        // The radius is in metres: the seed's 50 km gives 50 x 1000 = 50000.
        assertEquals(50000, map.getCircles().get(0).getRadius(), 0.1);
        // The camera centres on the user's own latitude.
        assertEquals(32.08, map.getCameraPosition().target.latitude, 1e-9);

        // Marker 1 is Morning Cup. Its panel shows the name, the category and the distance in
        // metres, here 1125m.
        map.clickMarker(map.getMarkers().get(1));
        View panel = nearMe.findViewById(R.id.bizinfoScroll);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(Run.texts(panel).startsWith("Morning Cup\nFood & Drink\n1125m\n"));
        assertTrue(Run.texts(map.getInfoWindow()).contains("12 Dizengoff St, Tel Aviv"));
        // The info button opens that business's info screen with biz_id "2".
        nearMe.findViewById(R.id.infoBut).performClick();
        Intent info = shadowOf(nearMe).getNextStartedActivity();
        assertEquals("bizinfo", info.getStringExtra("layout"));
        assertEquals("2", info.getStringExtra("biz_id"));
    }

    @Test
    public void distanceUnitCategoriesAndNoneInRange() {
        // refused: nothing is asked of the back end
        Main refused = MarketScreensTest.screen("nearme", null, null);
        refused.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Run.settle();
        // A single child in the category bar means no category list was added.
        assertEquals(1, ((ViewGroup) refused.findViewById(R.id.categoryLayout)).getChildCount());

        dbUtils db = new dbUtils(Run.app());
        // Distance type 1 is miles, the same value the settings test saves with its miles button.
        db.dbExecuteSQL("update tbl_settings set USR_DISTANCE_TYPE=1");
        Main miles = nearMeAt(32.08, 34.78);
        GoogleMap milesMap = map(miles);
        // 50 miles reach Jerusalem too, and the circle is 50 x 1.6 km
        Run.until(() -> milesMap.getMarkers().size() == 5);
        // Being the farthest, Lotus Spa is last, at index 4.
        assertEquals("Lotus Spa", titles(milesMap).get(4));
        assertEquals(80000, milesMap.getCircles().get(0).getRadius(), 0.1);

        // Back to km with a 5 km range, which leaves only 3 businesses around the user.
        db.dbExecuteSQL("update tbl_settings set USR_DISTANCE_TYPE=0, USR_DISTANCE=5");
        Main near = nearMeAt(32.08, 34.78);
        GoogleMap map = map(near);
        Run.until(() -> map.getMarkers().size() == 3);
        // The category tagged "2" narrows the markers to its single business within range.
        Run.tagged(near.findViewById(R.id.categoryLayout), "2").performClick();
        Run.until(() -> titles(map).equals(Arrays.asList("Urban Threads")));
        // the gym is 14 km away
        Run.tagged(near.findViewById(R.id.categoryLayout), "3").performClick();
        // A category with nothing in range shows the menu_label_192 toast and leaves the map with
        // no markers.
        Run.until(() -> Run.toast() != null);
        assertEquals(near.getString(R.string.menu_label_192), Run.toast().trim());
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void amazonDevicesUseTheAmazonMap() {
        // With the manufacturer set this way, the screen uses the Amazon MapFragment, found
        // through getFragmentManager() rather than the support manager.
        ShadowBuild.setManufacturer("Amazon");
        Main nearMe = nearMeAt(32.08, 34.78);
        AmazonMap map = ((MapFragment) nearMe.getFragmentManager().findFragmentById(R.id.mapview)).getMap();
        // The same 4 businesses and the same 50000 m circle as with the Google map.
        Run.until(() -> map.getMarkers().size() == 4);
        assertEquals(50000, map.getCircles().get(0).getRadius(), 0.1);
        // Marker 0 is the nearest business, Sea Breeze Grill.
        map.clickMarker(map.getMarkers().get(0));
        assertTrue(Run.texts(nearMe.findViewById(R.id.bizinfoScroll)).startsWith("Sea Breeze Grill\n"));
    }
}
