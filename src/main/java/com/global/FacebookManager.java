/*
 * Signs in with Facebook through SimpleFacebook and writes the user's id, token and email into the
 * shared appObject. It then replaces pagesArray with one FacebookPageData for each managed
 * account. The result goes to the single listener stored by setCompletionHandler: true once the
 * page list is filled, false when login fails. Set the handler before calling getAcounts, because
 * with no handler set the result is dropped.
 */
package com.global;

import android.app.Activity;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTCreateAppObject;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The create-app wizard's shared state (appObject) and its Facebook sign-in: getAcounts logs in,
 * fills the user's id, token and email and the pages the user manages, then reports the outcome.
 */
public class FacebookManager {

    public static PTCreateAppObject appObject = new PTCreateAppObject();
    public static ArrayList<FacebookPageData> pagesArray = new ArrayList<FacebookPageData>();

    /**
     * This is static, so the whole process has one handler, and each call to setCompletionHandler
     * replaces the one before it.
     */
    private static OnResultListener completionHandler;

    public static void setCompletionHandler(OnResultListener handler) {
        completionHandler = handler;
    }

    public static void getAcounts(Activity activity) {
        final SimpleFacebook simpleFacebook = SimpleFacebook.getInstance(activity);
        simpleFacebook.login(new SimpleFacebook.OnLoginListener() {
            public void onLogin(String userId, String token, String email) {
                // These three values are written before the accounts request, so they stay set
                // even when no page list follows.
                appObject.setFacebookId(userId);
                appObject.setFacebookToken(token);
                appObject.setFacebookEmail(email);
                simpleFacebook.getAccounts(new SimpleFacebook.OnAccountsListener() {
                    public void onComplete(List<Account> accounts) {
                        // The old list is cleared only when the accounts arrive, so it stays
                        // visible until then. Clearing before adding also keeps a second login
                        // from doubling the pages.
                        pagesArray.clear();
                        for (Account account : accounts) {
                            FacebookPageData page = new FacebookPageData();
                            page.setPageId(account.getId());
                            page.setPageName(account.getName());
                            page.setCategory(account.getCategory());
                            pagesArray.add(page);
                        }
                        complete(true);
                    }
                });
            }

            // Only a failed login reports false, because the accounts listener here handles
            // completion only.
            public void onFail(String reason) {
                complete(false);
            }
        });
    }

    private static void complete(boolean success) {
        if (completionHandler != null) {
            completionHandler.handle(success);
        }
    }
}
