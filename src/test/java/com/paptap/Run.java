package com.paptap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helpers: the stand-in back end, starting screens as the app does, waiting, reading the screen. */
public final class Run {

    private Run() {
    }

    /** Starts the stand-in back end with its seed data. */
    public static void server() {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * The admin area's start (com.lormeDex.MyApp) for a business of the stand-in's data, with the
     * extras that create_app's answer holds for it.
     */
    public static Intent admin(String bizId) {
        try {
            JSONArray all = StubServer.data().getJSONArray("businesses");
            for (int i = 0; i < all.length(); i++) {
                JSONObject b = all.getJSONObject(i);
                if (!b.getString("biz_id").equals(bizId)) continue;
                JSONArray modules = b.getJSONArray("modules");
                return new Intent().setClassName(app(), "com.lormeDex.MyApp").putExtra("biz_id", bizId)
                        .putExtra("biz_first_id", modules.getJSONObject(0).getString("mod_id"))
                        .putExtra("ms_view_type", modules.getJSONObject(0).getString("ms_view_type"))
                        .putExtra("biz_layout", b.getString("biz_layout")).putExtra("biz_num_mod", String.valueOf(modules.length()))
                        .putExtra("biz_name", b.getString("biz_short_name"));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no business " + bizId);
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches an activity and lets its first work settle. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /** Launches the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null) fail("nothing was started from " + from.getClass().getSimpleName());
        try {
            return open((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper and waits for worker threads until the condition holds. */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            // the clock moves on too, so animations end
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return;
            sleep(25);
        }
        fail("timed out");
    }

    /** Lets background work and the main looper settle for a moment. */
    public static void settle() {
        for (int i = 0; i < 12; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    private static NetworkInfo network;

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    /** The text of the last toast: the app's own toast layout or a plain one. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() != null) return texts(t.getView());
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Every visible text under v, one per line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** The first view under v whose tag is the given value. */
    public static View tagged(View v, Object tag) {
        if (tag.equals(v.getTag())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = tagged(g.getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
