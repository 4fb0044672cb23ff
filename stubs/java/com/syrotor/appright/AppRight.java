/*
 * Each call here only writes shared static state; sendNow logs that state and empties the report
 * list, while metadata, user class and zone stay until their clear or stop call.
 */
package com.syrotor.appright;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the AppRight SDK that DexLoader loads from its dex (outside code, not served).
 * Keeps the user metadata, user class, zones, markers and reports it is given, and logs what
 * sendNow would send.
 */
public class AppRight {

    static final Map<String, String> userMetadata = new LinkedHashMap<>();
    static final ArrayList<String> reports = new ArrayList<>();
    static String userClass;
    static String zone;
    static Context context;

    static String wrappedGetStackTraceBelowCurrent(Class<?> below, String marker) {
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (found) sb.append(e).append('\n');
            if (e.getClassName().equals(below.getName())) found = true;
        }
        return marker + "\n" + sb;
    }

    static void wrappedStart(Context ctx, String appId, String key, Boolean debug) {
        context = ctx;
        reports.add("start " + appId);
    }

    static void wrappedReportBug(String text, ArrayList<?> extras) {
        reports.add("bug " + text + " " + extras);
    }

    static void wrappedAddMarker(String name, ArrayList<?> values) {
        reports.add("marker " + name + " " + values);
    }

    public static void reportException(Throwable t) {
        reports.add("exception " + t);
    }

    public static void sendNow() {
        Log.i("appright", "sendNow: user=" + userClass + " zone=" + zone + " data=" + userMetadata + " reports=" + reports);
        reports.clear();
    }

    public static void clearUserMetadata() {
        userMetadata.clear();
    }

    public static void clearUserClass() {
        userClass = null;
    }

    public static String putUserMetadata(String key, String value) {
        return userMetadata.put(key, value);
    }

    public static String removeUserMetadata(String key) {
        return userMetadata.remove(key);
    }

    public static void setUserClass(String name) {
        userClass = name;
    }

    public static void startZone(String name) {
        zone = name;
    }

    public static void stopZone() {
        zone = null;
    }

    public static void reportCrash(Throwable t) {
        reports.add("crash " + t);
    }

    public static void reportCrash(Throwable t, Thread thread) {
        reports.add("crash " + t + " in " + thread.getName());
    }
}
