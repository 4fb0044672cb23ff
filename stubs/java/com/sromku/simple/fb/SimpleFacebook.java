package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Stand-in for Simple Facebook, a sign-in service that can't be had here. Signing in succeeds at
 * once with the user of facebook_user.json beside this file (id, token, email and the pages the
 * user manages); no Facebook server is asked.
 */
public class SimpleFacebook {

    public interface OnLoginListener {
        void onLogin(String userId, String token, String email);

        void onFail(String reason);
    }

    public interface OnAccountsListener {
        void onComplete(List<Account> accounts);
    }

    /** The signed-in user's data, read from facebook_user.json. */
    public static JSONObject user = load();

    private static SimpleFacebook instance;
    private Activity activity;

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // the stand-in signs in without a login screen, so no result comes back
    }

    public void login(OnLoginListener listener) {
        if (user == null) {
            listener.onFail("no user");
            return;
        }
        listener.onLogin(user.optString("id"), user.optString("token"), user.optString("email"));
    }

    public void getAccounts(OnAccountsListener listener) {
        List<Account> accounts = new ArrayList<>();
        JSONArray pages = user == null ? null : user.optJSONArray("pages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            accounts.add(new Account(page.optString("id"), page.optString("name"), page.optString("category")));
        }
        listener.onComplete(accounts);
    }

    private static JSONObject load() {
        try (InputStream in = SimpleFacebook.class.getResourceAsStream("facebook_user.json")) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            return null;
        }
    }
}
