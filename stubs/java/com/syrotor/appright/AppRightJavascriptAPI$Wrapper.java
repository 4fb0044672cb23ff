/*
 * Arguments after the first are passed on as extras. success runs only for a known action; an
 * unknown action returns false without running it.
 */
package com.syrotor.appright;

import android.util.Log;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Stand-in for the AppRight SDK's JavaScript bridge, the nested class AppRightJavascriptAPI$Wrapper
 * in the SDK's dex (outside code, not served). Runs the named action on the AppRight stand-in.
 */
public class AppRightJavascriptAPI$Wrapper {

    static Boolean wrappedExecute(String action, JSONArray args, Runnable success) throws Exception {
        ArrayList<Object> rest = new ArrayList<>();
        for (int i = 1; i < args.length(); i++) rest.add(args.get(i));
        switch (action) {
            case "addMarker": AppRight.wrappedAddMarker(args.getString(0), rest); break;
            case "reportBug": AppRight.wrappedReportBug(args.getString(0), rest); break;
            case "putUserMetadata": AppRight.putUserMetadata(args.getString(0), args.getString(1)); break;
            case "removeUserMetadata": AppRight.removeUserMetadata(args.getString(0)); break;
            case "clearUserMetadata": AppRight.clearUserMetadata(); break;
            case "setUserClass": AppRight.setUserClass(args.getString(0)); break;
            case "clearUserClass": AppRight.clearUserClass(); break;
            case "startZone": AppRight.startZone(args.getString(0)); break;
            case "stopZone": AppRight.stopZone(); break;
            case "sendNow": AppRight.sendNow(); break;
            default: return false;
        }
        success.run();
        return true;
    }

    static void wrappedOnMessage(String id, Object data) {
        Log.i("appright", "message " + id + ": " + data);
    }
}
