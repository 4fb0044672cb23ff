/*
 * Walks the create-app wizard, a MarketMain whose steps are fragments swapped into
 * R.id.mainLayout: categories, sign-up, the Facebook page list, import, and the final step that
 * opens the app. Helpers find category rows by their text, wait with at until a step of a given
 * class shows its view, then type and tap inside that step. The static FacebookManager.appObject
 * collects what each step decides, and assertions read it. The fake Facebook user is the static
 * SimpleFacebook.user, saved before each test and restored after, so one test's user cannot reach
 * the next. The last entry in the back end's businesses array is taken as the app just made.
 */
package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DalriNor.CreateAppCategoriesFragment;
import com.DalriNor.FacebookPagesListFragment;
import com.DalriNor.GoToAppFragment;
import com.DalriNor.ImportFragment;
import com.DalriNor.SignUpFragment;
import com.biz.dataManagement.PTCreateAppObject;
import com.global.FacebookManager;
import com.paptap.R;
import com.paptap.Run;
import com.sromku.simple.fb.SimpleFacebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import devTools.appHelpers;
import stubserver.StubServer;

/** Jobs 21-23: the create-app wizard from the market's menu: category, sign-up, import, publish. */
@RunWith(RobolectricTestRunner.class)
public class CreateAppTest {

    /**
     * Holds the static Facebook user found at setup, so tearDown can put it back after tests
     * replace it.
     */
    private JSONObject facebookUser;

    @Before
    public void setUp() {
        Run.server();
        facebookUser = SimpleFacebook.user;
    }

    @After
    public void tearDown() {
        SimpleFacebook.user = facebookUser;
    }

    /** The wizard as the market's menu opens it, once its categories have come. */
    static MarketMain wizard() {
        Main main = FeaturedTest.start();
        NavigationTest.menu(main, 4);
        // The menu starts the wizard asynchronously, so the test waits for a started activity
        // before Run.next takes it.
        Run.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        MarketMain m = (MarketMain) Run.next(main);
        // Category rows come from the back end. The wizard counts as ready only once the first row
        // is in the container.
        Run.until(() -> rows(m).getChildCount() > 0);
        return m;
    }

    private static ViewGroup rows(MarketMain m) {
        return m.findViewById(R.id.containerView);
    }

    /** The row (category or sub-category) showing text. */
    private static View row(MarketMain m, String text) {
        // Rows are searched on every call, since heights change but the row views stay in the
        // container.
        ViewGroup rows = rows(m);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row matches only when its joined texts equal the text plus the one trailing
            // newline. Rows holding any other text are skipped.
            if (Run.texts(rows.getChildAt(i)).equals(text + "\n")) return rows.getChildAt(i);
        }
        // Fails the test with the missing label instead of returning null.
        throw new AssertionError("no row " + text);
    }

    /** Waits until the wizard shows the step of class c. */
    private static <T extends Fragment> T at(MarketMain m, Class<T> c) {
        // Reads the current fragment on each check, since the wizard replaces it. Both the class
        // and an attached view are required, so callers can look up views at once.
        Supplier<Fragment> step = () -> m.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        Run.until(() -> c.isInstance(step.get()) && step.get().getView() != null);
        return c.cast(step.get());
    }

    private static View view(Fragment step, int id) {
        return step.getView().findViewById(id);
    }

    /** Taps view id once the wizard shows the step of class c. */
    private static void tap(MarketMain m, Class<? extends Fragment> c, int id) {
        view(at(m, c), id).performClick();
    }

    /**
     * Setting text directly skips the keyboard, but any text watchers the fields have still fire.
     */
    private static void type(Fragment step, int id, String text) {
        ((TextView) view(step, id)).setText(text);
    }

    private static String toast() {
        // Returns null when no toast has shown yet, so a comparison with expected text fails
        // instead of throwing.
        return Run.toast() == null ? null : Run.toast().trim();
    }

    /** The wizard at sign-up, after Food & Drink / Cafes. */
    static MarketMain signUp() {
        MarketMain m = wizard();
        row(m, "Food & Drink").performClick();
        row(m, "Cafes").performClick();
        // Tapping a sub-category moves the wizard to sign-up.
        at(m, SignUpFragment.class);
        return m;
    }

    /** Signs up by email and returns the toast that follows, if any. */
    private static String signUpWith(MarketMain m, String email, String password) {
        SignUpFragment s = at(m, SignUpFragment.class);
        type(s, R.id.emailTF, email);
        type(s, R.id.passwordTF, password);
        view(s, R.id.signUpButton).performClick();
        // The toast is read right after the click, so it shows only checks made on the spot.
        // Replies from the back end need a wait.
        return toast();
    }

    /** A Facebook user with the given email managing pages 5001.. */
    private static JSONObject facebook(String email, int pages) throws JSONException {
        JSONArray a = new JSONArray();
        // Page ids are 500 followed by the index, giving 5001 and 5002 for two pages, all with the
        // same category.
        for (int i = 1; i <= pages; i++) a.put(new JSONObject().put("id", "500" + i).put("name", "Page " + i).put("category", "Bakery"));
        // Id 900 and token t900 are what the app object later reports as the Facebook id and
        // token.
        return new JSONObject().put("id", "900").put("token", "t900").put("email", email).put("pages", a);
    }

    /** The business the back end created last. */
    private static JSONObject lastBusiness() throws JSONException {
        JSONArray b = StubServer.data().getJSONArray("businesses");
        return b.getJSONObject(b.length() - 1);
    }

    @Test
    public void categoriesOpenOneAtATimeAndASubCategoryGoesToSignUp() {
        MarketMain m = wizard();
        // three categories, each followed by its two sub-categories
        assertEquals(9, rows(m).getChildCount());
        View food = row(m, "Food & Drink"), shopping = row(m, "Shopping");
        food.performClick();
        Run.settle();
        // An open category's sub-rows get height 100 and closed ones 1, so height is how the test
        // reads open or closed.
        assertEquals(100, row(m, "Cafes").getLayoutParams().height);
        shopping.performClick();
        Run.settle();
        // Opening Shopping shrinks the Food & Drink rows back to 1, so only one category is open
        // at a time.
        assertEquals(1, row(m, "Cafes").getLayoutParams().height);
        assertEquals(100, row(m, "Fashion").getLayoutParams().height);
        // tapping the open one closes it
        shopping.performClick();
        Run.settle();
        assertEquals(1, row(m, "Fashion").getLayoutParams().height);

        row(m, "Fashion").performClick();
        at(m, SignUpFragment.class);
        // The chosen sub-category's id and name are written to the shared app object before
        // sign-up shows.
        assertEquals("21", FacebookManager.appObject.getSubcategoryId());
        assertEquals("Fashion", FacebookManager.appObject.getSubcategoryName());
        // back goes one step back
        m.onBackPressed();
        // Back from sign-up returns to the categories step without finishing the activity.
        at(m, CreateAppCategoriesFragment.class);
        assertFalse(m.isFinishing());
    }

    @Test
    public void signUpByEmailChecksTheFieldsThenTheOwner() {
        MarketMain m = signUp();
        // Each bad input is refused on the spot with its own toast: empty email, malformed email,
        // empty password, then a one-character password.
        assertEquals(m.getString(R.string.menu_label_24), signUpWith(m, "", "secret1"));
        assertEquals(m.getString(R.string.menu_label_25), signUpWith(m, "owner@", "secret1"));
        assertEquals(m.getString(R.string.menu_label_166), signUpWith(m, "owner@example.com", ""));
        assertEquals(m.getString(R.string.menu_label_203), signUpWith(m, "owner@example.com", "s"));
        signUpWith(m, "owner@example.com", "wrong");
        // A wrong password for a known owner is refused by the back end, so the test waits for
        // that toast. The wizard stays on sign-up.
        Run.until(() -> m.getString(R.string.menu_label_322).equals(toast()));
        assertTrue(at(m, Fragment.class) instanceof SignUpFragment);
        // a reply that comes after the user went back is dropped
        SignUpFragment left = at(m, SignUpFragment.class);
        type(left, R.id.passwordTF, "wrong2");
        int toasts = ShadowToast.shownToastCount();
        view(left, R.id.signUpButton).performClick();
        // The pause gives the request time to be under way before back is pressed, so the reply
        // comes after sign-up has gone.
        Run.sleep(1000);
        m.onBackPressed();
        Run.settle();
        at(m, CreateAppCategoriesFragment.class);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Shows sign-up again directly, for the attempts that follow.
        m.showSignUpFragment();

        // the seed owner logs in
        signUpWith(m, "owner@example.com", "secret1");
        at(m, ImportFragment.class);
        PTCreateAppObject app = FacebookManager.appObject;
        // A known owner logs in: owner id 7 from the seed, source login, and the typed email and
        // password kept on the object.
        assertEquals("7", app.getOwnerId());
        assertEquals("login", app.getSource());
        assertEquals("owner@example.com", app.getEmailString());
        assertEquals("secret1", app.getPasswordString());

        // a new email registers
        m.showSignUpFragment();
        signUpWith(m, "new@example.com", "pw");
        at(m, ImportFragment.class);
        // The app variable still holds the object taken at login. These values show the same
        // appObject is updated in place: owner id 0, source register, reg type 1.
        assertEquals("0", app.getOwnerId());
        assertEquals("register", app.getSource());
        assertEquals("1", app.getRegType());
        assertEquals("new@example.com", app.getEmailString());
    }

    @Test
    public void signUpWithFacebookGoesByThePages() throws Exception {
        MarketMain m = signUp();
        SimpleFacebook.user = facebook("dana@example.com", 0);
        tap(m, SignUpFragment.class, R.id.signUpWithFacebookButton);
        // With no pages, Facebook sign-up goes straight to import.
        at(m, ImportFragment.class);

        m.showSignUpFragment();
        SimpleFacebook.user = facebook("dana@example.com", 2);
        tap(m, SignUpFragment.class, R.id.signUpWithFacebookButton);
        ListView pages = (ListView) view(at(m, FacebookPagesListFragment.class), R.id.facebookPagesList);
        // Two pages open the page list, which fills asynchronously, so the test waits for both
        // rows.
        Run.until(() -> pages.getChildCount() == 2);
        assertTrue(Run.texts(pages).contains("Page 2"));

        // one page goes straight to publish, and the app is made for the Facebook user
        m.showSignUpFragment();
        SimpleFacebook.user = facebook("dana@example.com", 1);
        tap(m, SignUpFragment.class, R.id.signUpWithFacebookButton);
        at(m, GoToAppFragment.class);
        assertEquals("900", FacebookManager.appObject.getFacebookId());
        // The single page's id is stored on the business the back end created.
        assertEquals("5001", lastBusiness().getString("page_id"));
    }

    @Test
    public void importByWebsiteOrNameThenPublish() throws Exception {
        MarketMain m = signUp();
        signUpWith(m, "owner@example.com", "secret1");
        ImportFragment imp = at(m, ImportFragment.class);
        view(imp, R.id.grabFromWebsiteButton).performClick();
        // The website field appears only after choosing to grab from a website.
        assertEquals(View.VISIBLE, view(imp, R.id.websiteTF).getVisibility());
        type(imp, R.id.websiteTF, "not a site");
        view(imp, R.id.goWebiste).performClick();
        // Text that isn't a site is refused on the spot, with no request sent.
        assertEquals(m.getString(R.string.menu_label_333), toast());
        type(imp, R.id.websiteTF, "danas-bakery.com");
        view(imp, R.id.goWebiste).performClick();
        at(m, GoToAppFragment.class);
        JSONObject made = lastBusiness();
        // A bare host name is stored with the http scheme added in front.
        assertEquals("http://danas-bakery.com", made.getString("website"));
        assertEquals("7", made.getString("owner_id"));
        // "see my app" opens the new app by these
        PTCreateAppObject app = FacebookManager.appObject;
        // The reply's business id and layout 1 are kept on the app object. The see-my-app button
        // uses them to pick the activity and its extra.
        assertEquals(made.getString("biz_id"), app.getResponseBizID());
        assertEquals("1", app.getResponseBizLayout());
        tap(m, GoToAppFragment.class, R.id.seeMyAppButton);
        // Opening the app sets the fromShortcut session value to 0 before the app's layout
        // activity starts.
        assertEquals("0", appHelpers.getSession("fromShortcut", m));
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(m).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout1", opened.getComponent().getClassName());
        assertEquals(made.getString("biz_id"), opened.getStringExtra("biz_id"));
        // back from the last step makes no second app
        int apps = StubServer.data().getJSONArray("businesses").length();
        // Back from the last step keeps the wizard there. The unchanged businesses count shows no
        // second app was created.
        m.onBackPressed();
        Run.settle();
        at(m, GoToAppFragment.class);
        assertEquals(apps, StubServer.data().getJSONArray("businesses").length());

        // leaving while the app is made drops the reply
        m.showImportFragment();
        // Shows the import step again directly, for the leave-while-publishing case.
        imp = at(m, ImportFragment.class);
        view(imp, R.id.noThanksButton).performClick();
        type(imp, R.id.appNameTF, "Left");
        view(imp, R.id.goAppName).performClick();
        // Runs pending transactions so the step change from the click is done before the pause.
        m.getSupportFragmentManager().executePendingTransactions();
        Run.sleep(1000);
        m.onBackPressed();
        Run.settle();
        at(m, ImportFragment.class);
        // The back end still made the app named Left, but the wizard had been left, so it stays on
        // import.
        assertEquals("Left", lastBusiness().getString("biz_short_name"));

        m.showImportFragment();
        imp = at(m, ImportFragment.class);
        view(imp, R.id.noThanksButton).performClick();
        // An empty app name is refused on the spot with its own toast.
        view(imp, R.id.goAppName).performClick();
        assertEquals(m.getString(R.string.menu_label_164), toast());
        type(imp, R.id.appNameTF, "Dana's Bakery");
        view(imp, R.id.goAppName).performClick();
        at(m, GoToAppFragment.class);
        assertEquals("Dana's Bakery", lastBusiness().getString("biz_short_name"));
    }

    @Test
    public void importFromFacebookAsksOnlyWhenTheEmailsDiffer() throws Exception {
        MarketMain m = signUp();
        signUpWith(m, "new@example.com", "pw");
        PTCreateAppObject app = FacebookManager.appObject;
        SimpleFacebook.user = facebook("dana@example.com", 0);
        tap(m, ImportFragment.class, R.id.grabFromFacebookButton);
        // With no pages, the Facebook import shows that toast. Joining the three Facebook fields
        // into one string checks that all are empty.
        assertEquals(m.getString(R.string.menu_label_332), toast());
        assertEquals("", app.getFacebookId() + app.getFacebookToken() + app.getFacebookEmail());

        // another email than Facebook's: go back to sign-up, or keep Facebook's
        SimpleFacebook.user = facebook("dana@example.com", 1);
        // The sign-up email differs from Facebook's, so a dialog asks and names Facebook's email.
        tap(m, ImportFragment.class, R.id.grabFromFacebookButton);
        AlertDialog ask = (AlertDialog) Run.dialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("dana@example.com"));
        // The negative button returns to sign-up, which is why sign-up is filled in again next.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        signUpWith(m, "new@example.com", "pw");
        tap(m, ImportFragment.class, R.id.grabFromFacebookButton);
        ((AlertDialog) Run.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        at(m, GoToAppFragment.class);
        // The positive button keeps Facebook's email: the object's own email is cleared, and the
        // business gets Facebook's email and its single page.
        assertEquals("", app.getEmailString());
        assertEquals("dana@example.com", lastBusiness().getString("email"));
        assertEquals("5001", lastBusiness().getString("page_id"));

        // the same email goes on without asking; several pages: skip, or pick one
        m.showSignUpFragment();
        signUpWith(m, "owner@example.com", "secret1");
        SimpleFacebook.user = facebook("owner@example.com", 2);
        // The sign-up email matches Facebook's, so no dialog appears. Two pages show the list, and
        // skip returns to import.
        tap(m, ImportFragment.class, R.id.grabFromFacebookButton);
        tap(m, FacebookPagesListFragment.class, R.id.skipButton);
        tap(m, ImportFragment.class, R.id.grabFromFacebookButton);
        ListView pages = (ListView) view(at(m, FacebookPagesListFragment.class), R.id.facebookPagesList);
        Run.until(() -> pages.getChildCount() == 2);
        // Picking the second row makes the app with page 5002 under the logged-in owner 7.
        pages.getChildAt(1).performClick();
        at(m, GoToAppFragment.class);
        assertEquals("5002", lastBusiness().getString("page_id"));
        assertEquals("7", lastBusiness().getString("owner_id"));
    }

    @Test
    public void failuresShowNoRowsOrCloseTheWizard() throws Exception {
        // the back end can't be reached: the categories' failure is only logged
        Main main = FeaturedTest.start();
        // The URL is saved so it can be restored once the failing load has been checked.
        String url = appHelpers.getSession("paptapUrl", main);
        // Points the back end at a loopback port so the category request cannot complete.
        appHelpers.setSession("paptapUrl", "http://127.0.0.1:1", main);
        NavigationTest.menu(main, 4);
        Run.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        MarketMain empty = (MarketMain) Run.next(main);
        Run.settle();
        // The failed load leaves the container empty and shows no toast.
        assertEquals(0, rows(empty).getChildCount());
        assertNull(Run.toast());
        appHelpers.setSession("paptapUrl", url, main);

        // the back end refuses: the (default) Facebook user's email already has an account
        MarketMain refused = signUp();
        // The refusal finishes the whole wizard activity and leaves a toast behind.
        tap(refused, SignUpFragment.class, R.id.signUpWithFacebookButton);
        Run.until(refused::isFinishing);
        assertEquals(refused.getString(R.string.menu_label_201), toast());

        // the back end goes away while publishing
        MarketMain lost = signUp();
        // The back end is cut after sign-up is showing. The one-page Facebook path then fails on
        // the way to publish, finishing the wizard with the same toast.
        appHelpers.setSession("paptapUrl", "http://127.0.0.1:1", lost);
        SimpleFacebook.user = facebook("dana@example.com", 1);
        tap(lost, SignUpFragment.class, R.id.signUpWithFacebookButton);
        Run.until(lost::isFinishing);
        assertEquals(lost.getString(R.string.menu_label_201), toast());
    }
}
