package com.jaltaTix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizModData;
import com.global.ShortCut;
import com.market.AppInfoTest;
import com.market.Main;
import com.meldeto.CoverFlowAdapter;
import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

/** Job 7: a business's own app opens from its info page in the market and from a home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class OpenAppTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** Installs the editors' choice app at row (0 Sea Breeze Grill, 1 Morning Cup) from its info page, which stays open. */
    static Main install(int row) {
        Main info = AppInfoTest.openInfo(row);
        info.findViewById(R.id.bizinfoInstall).performClick();
        Run.until(() -> info.findViewById(R.id.bizinfoInstall).getVisibility() == View.GONE);
        return info;
    }

    /** Installs the app at row and opens it as Open on its info page does. */
    static Layout1 open(int row) {
        Main info = install(row);
        info.findViewById(R.id.bizinfoPreview).performClick();
        return (Layout1) Run.next(info);
    }

    /** Taps module modId on the app's home and returns the screen it shows (null for none). */
    static Fragment module(Layout1 app, String modId) {
        Gallery modules = app.findViewById(R.id.modulesGallery);
        for (int i = 0; i < modules.getAdapter().getCount(); i++) {
            if (((PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(i))).getBiz_mod_id().equals(modId)) {
                modules.performItemClick(null, i, i);
            }
        }
        Run.settle();
        return app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void openFromTheMarketAndFromTheShortcut() {
        // installed, Open on the info page shows the app's home: its name and its six modules
        Layout1 app = open(0);
        assertEquals("Sea Breeze Grill", Run.texts(app.findViewById(R.id.textHeader)).trim());
        // the name reads on the bar: white on the theme's dark blue
        assertEquals(Color.WHITE, ((TextView) app.findViewById(R.id.textHeader)).getCurrentTextColor());
        Gallery modules = app.findViewById(R.id.modulesGallery);
        assertTrue(modules.getAdapter() instanceof CoverFlowAdapter);
        assertEquals(6, modules.getAdapter().getCount());

        // the home-screen shortcut the install made, and Open in the favourites, open the same app
        List<Intent> sent = shadowOf(app.getApplication()).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        Activity launcher = Run.open(ShortCut.class, shortcut);
        assertTrue(launcher.isFinishing());
        Layout1 fromShortcut = (Layout1) Run.next(launcher);
        assertEquals("1", fromShortcut.getIntent().getStringExtra("biz_id"));
        assertEquals("Sea Breeze Grill", Run.texts(fromShortcut.findViewById(R.id.textHeader)).trim());
        assertEquals(Color.WHITE, ((TextView) fromShortcut.findViewById(R.id.textHeader)).getCurrentTextColor());
        Main favourites = Run.open(Main.class, new Intent(Run.app(), Main.class).putExtra("layout", "favorites"));
        ListView list = favourites.findViewById(R.id.favorites_list);
        Run.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.btnOpen).performClick();
        assertEquals("Home", ((Layout1) Run.next(favourites)).getIntent().getStringExtra("biz_mod_mod_name"));

        // Preview of an app not installed: the extras of its first module, then its name and modules
        // from the back end, and a module tap opens its screen
        Main info = AppInfoTest.openInfo(1);
        info.findViewById(R.id.bizinfoPreview).performClick();
        Intent preview = shadowOf(info).peekNextStartedActivity();
        assertEquals(Layout1.class.getName(), preview.getComponent().getClassName());
        Bundle e = preview.getExtras();
        String[] keys = {"biz_id", "biz_num_mod", "modID", "biz_mod_mod_name", "ms_level_no", "md_parent", "ms_view_type", "fromMenu"};
        String[] values = {"2", "3", "1", "", "1", "0", "Menu", "0"};
        for (int k = 0; k < keys.length; k++) assertEquals(keys[k], values[k], e.getString(keys[k]));
        Layout1 shown = (Layout1) Run.next(info);
        Gallery shownModules = shown.findViewById(R.id.modulesGallery);
        Run.until(() -> shownModules.getAdapter().getCount() == 3);
        assertEquals("Morning Cup", Run.texts(shown.findViewById(R.id.textHeader)).trim());
        assertTrue(module(shown, "31") instanceof PersonalZone_Fragment);
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void modulesBetweenListedDensitiesTakeTheirNeighboursSize() {
        HashMap<String, Object> modules = new HashMap<>();
        modules.put("0", new PTBizModData());
        View module = new CoverFlowAdapter(Robolectric.buildActivity(Activity.class).setup().get(), modules).getView(0, null, null);
        // as at 400 and 480 dpi
        assertEquals(644, module.getLayoutParams().width);
    }

    @Test
    public void unknownLayoutIsLoggedAndNothingOpens() throws Exception {
        StubServer.data().getJSONArray("businesses").getJSONObject(0).put("biz_layout", "7");
        Main info = AppInfoTest.openInfo();
        info.findViewById(R.id.bizinfoPreview).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("error").stream().anyMatch(l -> l.msg.contains("com.jaltaTix.Layout7")));

        // a shortcut of an app that is not installed opens the market
        Activity launcher = Run.open(ShortCut.class, new Intent(Run.app(), ShortCut.class).putExtra("biz_id", "2"));
        assertEquals(Main.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
