package com.global;

import android.app.Application;
import android.content.Context;

import com.paptap.R;

import devTools.appHelpers;
import user.userData;

/**
 * The application: keeps its context for code that has no Activity at hand, and on first start
 * points the sessions paptapUrl and themeUrl at the server named by the paptap_domain string and
 * loads the user's settings.
 */
public class PaptapApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        String server = "http://" + getString(R.string.paptap_domain);
        if (appHelpers.getSession("paptapUrl", this).equals(""))
            appHelpers.setSession("paptapUrl", server, this);
        if (appHelpers.getSession("themeUrl", this).equals(""))
            appHelpers.setSession("themeUrl", server, this);
        // the settings row's country and language, before any screen reads them
        userData.fillUserData(this);
    }

    public static Context getAppContext() {
        return context;
    }
}
