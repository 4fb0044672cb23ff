package com.models;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.biz.dataManagement.PTNotificationObject;
import com.global.ShortCut;
import com.lormeDex.AdminPreview;
import com.market.Main;
import com.paptap.R;
import com.paptap.Run;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import stubserver.StubServer;
import user.userData;

/** Jobs 33 and 34: a push arrives (pushManager's calls) and is opened (ShortCut). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Run.server();
    }

    private static final int TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private static Bundle push(String... keysAndValues) {
        Bundle b = new Bundle();
        b.putString("biz_name", "Sea Breeze Grill");
        b.putString("LayoutID", "1");
        b.putString("MenuType", "1");
        for (int i = 0; i < keysAndValues.length; i += 2) b.putString(keysAndValues[i], keysAndValues[i + 1]);
        return b;
    }

    private static JSONObject serverPush(int index) {
        return StubServer.data().optJSONArray("pushes").optJSONObject(index);
    }

    /** Starts the launcher as a push's tap does and returns what it started. */
    private static Intent tap(Bundle extras) {
        Activity launcher = Run.open(ShortCut.class, new Intent(Run.app(), ShortCut.class).putExtras(extras));
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    @Test
    public void pushArrivesIsMarkedShownAndKept() throws Exception {
        // delivered: the back end records this device
        pushManager.markPushAsDeliveredOnServer(push("biz_id", "1", "push_id", "1"));
        Run.until(() -> serverPush(0).optJSONArray("delivered").length() == 1);
        assertEquals(userData.deviceID, serverPush(0).getJSONArray("delivered").getString(0));

        // the icon: a customer's picture, else the business's icon from the favourites, scaled
        // (48 at mdpi); the app icon when none loads
        Bitmap appIcon = BitmapFactory.decodeResource(Run.app().getResources(), R.drawable.icon);
        assertEquals(48, pushManager.getPushIcon(push("biz_id", "1", "biz_icon", "user_dana.png")).getWidth());
        assertTrue(pushManager.getPushIcon(push("biz_id", "2", "biz_icon", "")).sameAs(appIcon));
        new dbUtils(Run.app()).dbExecuteSQL("insert into tbl_favorites (biz_id, biz_short_name, biz_icon) values (2, 'Morning Cup', 'icon_2.png')");
        assertEquals(48, pushManager.getPushIcon(push("biz_id", "2", "biz_icon", "")).getWidth());

        // in the open chat with its sender
        appHelpers.setSession("chat_cust_id", "dev-dana", Run.app());
        assertTrue(pushManager.isInChat(push("CustDeviceId", "dev-dana")));
        assertFalse(pushManager.isInChat(push("CustDeviceId", "dev-other")));

        // kept locally from the personal zone's answer, newest first; module 1 is kept as 29
        assertEquals("0", pushManager.getLastPushId("1"));
        JSONObject zone = appApi.get_get_personal_zone("1", "", "0", "0", "", Run.app());
        pushManager.fillDataPush("1", new JSONObject(zone.getString("push")).getJSONArray("featured"));
        ArrayList<PTNotificationObject> kept = pushManager.get_push_messages("1", 5);
        assertEquals(3, kept.size());
        assertEquals("Kitchen closes early today", kept.get(0).getMessage());
        assertEquals("29", kept.get(2).getMod_id());
        assertEquals(2, pushManager.get_push_messages("1", 2).size());
        assertEquals("3", pushManager.getLastPushId("1"));
        assertEquals("", appApi.get_get_personal_zone("1", "", "0", "3", "", Run.app()).getString("push"));
    }

    @Test
    public void deliveredOfflineIsNotSent() throws Exception {
        Run.offline();
        pushManager.markPushAsDeliveredOnServer(push("biz_id", "1", "push_id", "1"));
        Run.settle();
        assertEquals(0, serverPush(0).optJSONArray("delivered").length());
    }

    @Test
    public void tappedPushOpensItsApp() throws Exception {
        Intent app = tap(push("biz_id", "1", "push_id", "1", "push_type", "1", "mesage", "Welcome"));
        assertEquals("com.jaltaTix.Layout1", app.getComponent().getClassName());
        assertEquals("1", app.getStringExtra("frompush"));
        assertEquals("1", app.getStringExtra("pushID"));
        assertEquals("Welcome", app.getStringExtra("mesage"));
        // in a fresh task of its own
        assertEquals(TASK, app.getFlags() & TASK);
        Run.until(() -> !serverPush(0).optString("push_open_time").isEmpty());

        // a chat push opens the chat with this device as the customer
        app = tap(push("biz_id", "1", "push_id", "0", "chat_id", "7"));
        assertEquals("1", app.getStringExtra("fromchat"));
        assertEquals(userData.deviceID, app.getStringExtra("cust_id"));
    }

    @Test
    public void textOnlyPreviewAndNoPush() throws Exception {
        // type -1 opens the app but is not marked opened
        assertEquals("com.jaltaTix.Layout1", tap(push("biz_id", "1", "push_id", "3", "push_type", "-1")).getComponent().getClassName());
        Run.settle();
        assertEquals("", serverPush(2).getString("push_open_time"));

        // no push: the market
        assertEquals(Main.class.getName(), tap(push("biz_id", "5", "push_id", "0", "chat_id", "0")).getComponent().getClassName());

        // the preview build sends pushes to the admin area, with the push's extras
        shadowOf(Run.app().getPackageManager()).getInternalMutablePackageInfo(Run.app().getPackageName()).applicationInfo.metaData.putString("user_id", "2");
        Intent admin = tap(push("biz_id", "1", "push_id", "2", "push_type", "6"));
        assertEquals(AdminPreview.class.getName(), admin.getComponent().getClassName());
        assertEquals("2", admin.getStringExtra("push_id"));
        assertEquals(TASK, admin.getFlags() & TASK);
    }
}
