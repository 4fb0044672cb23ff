/*
 * Body of a background load. It loads the class and its methods into the shared AsyncDexLoader
 * and, on success, turns off the async preference flag. It then posts the loader's start action to
 * the main thread.
 */
package com.syrotor.appright;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.syrotor.dex.DexLoader;

class LoadDexRunnable implements Runnable {

    private AsyncDexLoader loader;

    LoadDexRunnable(AsyncDexLoader asyncDexLoader) {
        loader = asyncDexLoader;
    }

    @Override
    public void run() {
        // Skips loading when a class is already set, but still posts the start action.
        if(loader.dexClass == null) {
            try{
                loader.dexClass = DexLoader.loadClass(loader.context, "com.syrotor.appright.AppRight");
                loader.loadMethods();
                // later starts load synchronously
                SharedPreferences preferences = loader.context.getSharedPreferences("appright_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("appright_load_dex_async",false);
                // commit writes the flag before returning, so it is stored by the time the start
                // action is posted.
                editor.commit();

            }catch(Throwable e) {
                Log.e("appright", "failed to load dex: " +  e);
                loader.dexClass = null;
                loader.methodMap.clear();
            }
        }
        // Posted after both success and failure, so the start action always runs on the main
        // thread. After a failure its invokeMethod calls find no methods.
        new Handler(loader.context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               loader.runStartAction();
            }
        });


    }
}
