/*
 * A Cordova plugin that forwards execute and onMessage to static methods of a wrapper class loaded
 * at run time through DexLoader and found by reflection. The class and both Method handles are
 * static and are looked up lazily under a class lock on first use. Until they are found, both
 * calls return false. Errors from the wrapped calls are logged with their cause and are never
 * passed on to Cordova.
 */
package com.syrotor.appright;

import android.content.Context;
import android.util.Log;

import com.syrotor.dex.DexLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class AppRightJavascriptAPI extends CordovaPlugin {

    private static Class wrapperClass;
    private static Method wrappedExecuteMethod;
    private static Method wrappedOnMessageMethod;

    /**
     * Runs the lookup only while wrapperClass is null. Any failure resets all three fields, so the
     * next call tries the whole load again.
     */
    private static synchronized void initWrapper(Context context) {
        if(wrapperClass == null) {
            try{
                wrapperClass = DexLoader.loadClass(context.getApplicationContext(), "com.syrotor.appright.AppRightJavascriptAPI$Wrapper");
                wrappedExecuteMethod = wrapperClass.getDeclaredMethod("wrappedExecute", new Class[]{String.class, JSONArray.class, Runnable.class});
                wrappedExecuteMethod.setAccessible(true);
                wrappedOnMessageMethod = wrapperClass.getDeclaredMethod("wrappedOnMessage", new Class[]{String.class, Object.class});
                wrappedOnMessageMethod.setAccessible(true);
            }catch(Exception e) {
                Log.e("appright", "JavacriptAPI [init] - caught exception" , e);
                wrapperClass = null;
                wrappedExecuteMethod = null;
                wrappedOnMessageMethod = null;
            }
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) {

        boolean result = false;
        initWrapper(cordova.getActivity().getApplicationContext());

        try{
            if(wrappedExecuteMethod != null) {
                // The target is null because the wrapped methods are static. The wrapper gets a
                // Runnable that reports success on the callback context whenever the wrapper runs
                // it, and the wrapper's Boolean result becomes this method's return value.
                result = (Boolean) wrappedExecuteMethod.invoke(null, action, args, new Runnable(){
                    @Override
                    public void run() {
                        callbackContext.success();
                    }
                });
            }
        }catch(InvocationTargetException e) {
            Log.e("appright", "JavacriptAPI [execute] - Failed to invoke dex", e.getCause());
        }catch(Exception e) {
            Log.e("appright", "JavacriptAPI [execute] - caught exception" , e);
        }
        return result;
    }

    @Override
    public Object onMessage(String id, Object data) {
        boolean result = false;
        initWrapper(cordova.getActivity().getApplicationContext());

        try{
            if(wrappedOnMessageMethod != null) {
                wrappedOnMessageMethod.invoke(null, id, data);
                // True means only that the call did not throw; whatever the wrapped method returns
                // is discarded.
                result = true;
            }
        }catch(InvocationTargetException e) {
            Log.e("appright", "JavacriptAPI [onMessage] - Failed to invoke dex", e.getCause());
        }catch(Exception e) {
            Log.e("appright", "JavacriptAPI [onMessage] - caught exception" , e);
        }
        return result;
    }

}
