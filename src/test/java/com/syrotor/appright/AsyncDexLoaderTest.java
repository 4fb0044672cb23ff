/*
 * Tests how AsyncDexLoader starts under Robolectric. A null context or an early callMethod runs
 * nothing. The first real start loads on loadThread and posts its action to the main looper. Later
 * calls run at once, and invokeMethod edits AppRight.userMetadata. The singleton is reset by
 * reflection so that each start is seen fresh.
 */
package com.syrotor.appright;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AsyncDexLoaderTest {

    /**
     * Clears the static instance field so getInstance builds a new loader; otherwise the loaded
     * state of an earlier start would carry over.
     */
    private static AsyncDexLoader fresh() throws Exception {
        Field f = AsyncDexLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return AsyncDexLoader.getInstance();
    }

    @Test
    public void firstStartLoadsOnAThreadThenPostsTheAction() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AsyncDexLoader loader = fresh();
        AtomicInteger calls = new AtomicInteger();

        loader.callStart(null, calls::incrementAndGet);
        assertEquals("a null context starts nothing", 0, calls.get());

        loader.callMethod(calls::incrementAndGet);
        assertEquals("dropped before the load", 0, calls.get());

        loader.callStart(ctx, calls::incrementAndGet);
        // Joins the load thread, with a cap of 10000 ms, so the action is queued before the
        // assertion and the looper idle.
        Field t = AsyncDexLoader.class.getDeclaredField("loadThread");
        t.setAccessible(true);
        ((Thread) t.get(loader)).join(10000);
        assertEquals("posted, not run yet", 0, calls.get());
        // Runs the action waiting on the main looper; the count goes from 0 to 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.get());

        loader.callMethod(calls::incrementAndGet);
        assertEquals(2, calls.get());

        loader.invokeMethod(null, AsyncDexLoader.PUT_USER_METADATA, "k", "v");
        assertEquals("v", AppRight.userMetadata.get("k"));
        assertNull(loader.invokeMethod(null, "no_such_key"));
        // Read with a default of true, so false shows the first load wrote this flag.
        assertFalse(ctx.getSharedPreferences("appright_pref", 0).getBoolean("appright_load_dex_async", true));

        // the next start loads at once and runs its action on the calling thread
        AsyncDexLoader next = fresh();
        next.callStart(ctx, calls::incrementAndGet);
        assertEquals(3, calls.get());
        next.invokeMethod(null, AsyncDexLoader.REMOVE_USER_METADATA, "k");
        assertFalse(AppRight.userMetadata.containsKey("k"));
    }
}
