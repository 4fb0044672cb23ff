/*
 * A process-wide singleton that loads a class at run time through DexLoader and looks up its
 * reporting methods by reflection into a map keyed by the string constants. Callers then invoke
 * those methods by key. callStart must run first; it loads either on the calling thread or on a
 * LoadDexRunnable thread, chosen by a shared-preferences flag that defaults to true. The started
 * flag turns true only after every method lookup succeeds, and callMethod drops actions until
 * then. The start action runs after a synchronous load succeeds, or on the main thread after any
 * background attempt.
 */
package com.syrotor.appright;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syrotor.dex.DexLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AsyncDexLoader {

    private static volatile AsyncDexLoader instance;
    private Thread loadThread;

    /**
     * Raw map from the key constants to Method objects. loadMethods fills it and a failed load
     * clears it, after which invokeMethod finds nothing.
     */
    Map methodMap = new HashMap();
    Class dexClass;
    Context context;
    private volatile boolean started = false;
    public static final String GET_STACKTRACE_BELOW_CURRENT = "getStackTraceBelowCurrent";
    public static final String START = "start";
    public static final String REPORT_BUG = "reportBug";
    public static final String REPORT_EXCEPTION = "reportException";
    public static final String ADD_MARKER = "addMarker";
    public static final String SEND_NOW = "sendNow";
    public static final String CLEAR_USER_METADATA = "clear_user_data";
    public static final String CLEAR_USER_CLASS = "clear_user_class";
    public static final String PUT_USER_METADATA = "put_user_data";
    public static final String REMOVE_USER_METADATA = "remove_user_data";
    public static final String SET_USER_CLASS = "set_user_class";
    public static final String START_ZONE = "start_zone";
    public static final String STOP_ZONE = "stop_zone";
    /**
     * REPORT_CRASH and REPORT_CRASH_WITH_THREAD map to two overloads of reportCrash, told apart by
     * their parameter types.
     */
    public static final String REPORT_CRASH = "reportCrash";
    public static final String REPORT_CRASH_WITH_THREAD = "reportCrashWithThread";

    private AsyncAction startAction;

    final void runStartAction(){
        if(startAction!=null){
            startAction.call();
        }
    }

    /**
     * Methods whose names start with wrapped are fetched with getDeclaredMethod and need
     * setAccessible; the rest are fetched with getMethod. The first missing method throws, which
     * leaves started false and the map only partly filled.
     */
    final void loadMethods() throws NoSuchMethodException {

        Method method = dexClass.getDeclaredMethod("wrappedGetStackTraceBelowCurrent", Class.class, String.class);
        method.setAccessible(true);
        methodMap.put(GET_STACKTRACE_BELOW_CURRENT, method);

        method = dexClass.getDeclaredMethod("wrappedStart", Context.class, String.class, String.class, Boolean.class);
        method.setAccessible(true);
        methodMap.put(START, method);

        method = dexClass.getDeclaredMethod("wrappedReportBug", String.class, ArrayList.class);
        method.setAccessible(true);
        methodMap.put(REPORT_BUG, method);

        method = dexClass.getMethod("reportException", Throwable.class);
        methodMap.put(REPORT_EXCEPTION, method);

        method = dexClass.getDeclaredMethod("wrappedAddMarker", String.class, ArrayList.class);
        method.setAccessible(true);
        methodMap.put(ADD_MARKER, method);

        method = dexClass.getMethod("sendNow");
        methodMap.put(SEND_NOW, method);

        method = dexClass.getMethod("clearUserMetadata");
        methodMap.put(CLEAR_USER_METADATA, method);

        method = dexClass.getMethod("clearUserClass");
        methodMap.put(CLEAR_USER_CLASS, method);

        method = dexClass.getMethod("putUserMetadata",String.class,String.class);
        methodMap.put(PUT_USER_METADATA, method);

        method = dexClass.getMethod("removeUserMetadata",String.class);
        methodMap.put(REMOVE_USER_METADATA, method);

        method = dexClass.getMethod("setUserClass",String.class);
        methodMap.put(SET_USER_CLASS, method);

        method = dexClass.getMethod("startZone", String.class);
        methodMap.put(START_ZONE, method);

        method = dexClass.getMethod("stopZone");
        methodMap.put(STOP_ZONE, method);

        method = dexClass.getMethod("reportCrash", Throwable.class);
        methodMap.put(REPORT_CRASH, method);

        method = dexClass.getMethod("reportCrash", Throwable.class, Thread.class);
        methodMap.put(REPORT_CRASH_WITH_THREAD, method);

        synchronized(AsyncDexLoader.class) {
            started  = true;
        }
    }

    private AsyncDexLoader() {

    }

    /**
     * Double-checked locking; it relies on instance being volatile, so no thread sees a half-built
     * object.
     */
    public static AsyncDexLoader getInstance() {
        if(instance == null) {
            synchronized(AsyncDexLoader.class) {
                if(instance == null) {
                    instance = new AsyncDexLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Actions that arrive before started is true are dropped, not queued.
     */
    public void callMethod(AsyncAction action) {
        if(started) {
            if(action != null) {
                action.call();
            }
        }
    }

    public void callStart(Context ctx, AsyncAction action){
        // The context is stored before any early return, so even a repeated call replaces it.
        context = ctx;

        if(context == null){
            Log.e("appright","Not initialized. Context is null");
            return;
        }

        // A background thread, once created, is never cleared. After a failed async load, later
        // calls return here and this instance never retries.
        if(loadThread !=null) {
            return;
        }

        if(started){
            return;
        }

        synchronized(AsyncDexLoader.class) {
            startAction = action;
            // Loads on a background thread until one such load has succeeded
            SharedPreferences preferences = context.getSharedPreferences("appright_pref", Context.MODE_PRIVATE);
            // Defaults to true, so a first launch loads in the background.
            boolean isAsync = preferences.getBoolean("appright_load_dex_async",true);
            if(isAsync) {
                loadThread = new Thread(new LoadDexRunnable(this));
                loadThread.start();
            } else {
                try {
                    // On this path the start action runs on the caller's thread, and only if both
                    // the load and the lookups succeed.
                    dexClass = DexLoader.loadClass(context, "com.syrotor.appright.AppRight");
                    loadMethods();
                    runStartAction();
                } catch(Throwable e) {
                    Log.e("appright", "failed to load dex: " +  e);
                    dexClass = null;
                    methodMap.clear();
                }
            }
        }

    }

    /**
     * Pass null as obj for static methods. Returns null when the method itself returns null, when
     * the key is unknown and when the call fails, so callers cannot tell these cases apart.
     */
    public Object invokeMethod(Object obj, String method, Object... args) {
        try{
            Method methodObj = (Method) methodMap.get(method);
            if(methodObj != null) {
                return methodObj.invoke(obj, args);
            } else {
                Log.e("appright", "failed to invoke method: " + method + " " + "method is null");
                return null;
            }
        }catch(InvocationTargetException e) {
            Log.e("appright", "failed to invoke method: " + method + " " + e.getCause());
        } catch(IllegalAccessException e) {
            Log.e("appright", "failed to invoke method: " + method + " " + e);
        } catch(Throwable e) {
            Log.e("appright", "failed to invoke method: " + method + " " + e);
        }
        return null;
    }

}
