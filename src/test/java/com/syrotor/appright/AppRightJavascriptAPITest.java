/*
 * Tests the Cordova plugin AppRightJavascriptAPI. plugin() attaches it to a host activity through
 * privateInitialize, and the test then calls execute and onMessage directly. One host gives an
 * application context whose class loader finds no classes, so loading the SDK fails. A normal host
 * lets addMarker reach AppRight, whose reports list records the call.
 */
package com.syrotor.appright;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppRightJavascriptAPITest {

    /** A host activity whose application context can't see the SDK. */
    public static class NoSdkActivity extends AppCompatActivity {
        @Override
        public Context getApplicationContext() {
            // The wrapper returns itself as its own application context, so code that asks again
            // still gets the empty class loader.
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }

                @Override
                public ClassLoader getClassLoader() {
                    // A null parent leaves only the bootstrap classes, so no app or SDK class can
                    // be found.
                    return new ClassLoader(null) { };
                }
            };
        }
    }

    private static AppRightJavascriptAPI plugin(AppCompatActivity host) {
        AppRightJavascriptAPI plugin = new AppRightJavascriptAPI();
        plugin.privateInitialize("AppRight", new CordovaInterfaceImpl(host), null, null);
        return plugin;
    }

    @Test
    public void executeRunsTheSdkActionAndReportsSuccess() throws Exception {
        // a failed load is logged and returns false
        AppRightJavascriptAPI broken = plugin(Robolectric.buildActivity(NoSdkActivity.class).get());
        assertFalse(broken.execute("addMarker", new JSONArray("[\"a\",\"b\"]"), new CallbackContext("0", null)));
        assertEquals(false, broken.onMessage("id", "data"));

        AppRightJavascriptAPI plugin = plugin(Robolectric.buildActivity(AppCompatActivity.class).get());
        final List<PluginResult> results = new ArrayList<>();
        // Overriding sendPluginResult captures the results here, since this callback has no web
        // view.
        CallbackContext callback = new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        assertTrue(plugin.execute("addMarker", new JSONArray("[\"a\",\"b\"]"), callback));
        assertEquals(1, results.size());
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        assertTrue(AppRight.reports.contains("marker a [b]"));

        assertFalse(plugin.execute("noSuchAction", new JSONArray(), callback));
        // An unknown action returns false and sends no result, so the count stays at 1.
        assertEquals(1, results.size());
        assertEquals(true, plugin.onMessage("id", "data"));
    }
}
