package com.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.news.FeedInfoAdapter;
import com.paptap.R;
import com.paptap.Run;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedList;

import devTools.dbUtils;
import stubserver.StubServer;

/** Jobs 10-11: the news feed tab with paging, a feed item with like, unlike and share. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() {
        Run.server();
    }

    /** The feed tab, opened from the market's start, with its first tiles. */
    static Main feed() {
        Main featured = FeaturedTest.start();
        featured.btn_feed_Click(null);
        Main feed = (Main) Run.next(featured);
        assertEquals("feed", feed.getIntent().getStringExtra("layout"));
        GridView grid = feed.findViewById(R.id.grid_view);
        Run.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return feed;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesWithTimeAgoAndLikesPageToTheEnd() {
        Main feed = feed();
        GridView grid = feed.findViewById(R.id.grid_view);
        assertEquals(6, grid.getAdapter().getCount());
        View newest = grid.getChildAt(0);
        assertEquals("Latte art", text(newest, R.id.feedHeader));
        assertTrue(text(newest, R.id.feedTimeLeft).matches("\\d+ days ago"));
        assertEquals("7+", text(newest, R.id.feedlikes));
        assertEquals("Food & Drink", text(newest, R.id.categoryName));

        grid.setSelection(5);
        Run.until(() -> grid.getAdapter().getCount() == 8);
        // the last page is followed by the back end's "error" record, which ends paging
        grid.setSelection(7);
        Run.until(() -> feed.findViewById(R.id.load_more_progressBar).getVisibility() == View.GONE);
        Run.settle();
        assertEquals(8, grid.getAdapter().getCount());
        assertNull(Run.toast());
    }

    /** Taps the tile at position once its image has loaded: the item's own screen. */
    static Main item(Main feed, int position) {
        GridView grid = feed.findViewById(R.id.grid_view);
        ImageView image = grid.getChildAt(position).findViewById(R.id.feedImage);
        Run.until(() -> image.getDrawable() != null);
        grid.performItemClick(grid.getChildAt(position), position, position);
        Main item = (Main) Run.next(feed);
        assertEquals("feed_info", item.getIntent().getStringExtra("layout"));
        return item;
    }

    /** The item's row (after the list's header). */
    private static View row(Main item) {
        ListView list = item.findViewById(R.id.layout_listview);
        Run.until(() -> list.getChildCount() == 2);
        return list.getChildAt(1);
    }

    @Test
    public void likeUnlikeAndShareAnItem() throws Exception {
        Main feed = feed();
        Main item = item(feed, 0);
        View row = row(item);
        assertEquals("Latte art", text(row, R.id.feedHeader));
        assertEquals("7", text(row, R.id.feedlikes));

        row.findViewById(R.id.likeIcon).performClick();
        Run.until(() -> text(row, R.id.feedlikes).equals("8"));
        assertEquals("1", new dbUtils(item).dbGetString("select like_score from tbl_like where like_record_id = '8'"));
        row.findViewById(R.id.likeIcon).performClick();
        Run.until(() -> text(row, R.id.feedlikes).equals("7"));
        assertEquals("0", new dbUtils(item).dbGetString("select like_score from tbl_like where like_record_id = '8'"));
        assertEquals(0, StubServer.data().getJSONArray("feed").getJSONObject(7).getJSONArray("likers").length());

        row.findViewById(R.id.shareIcon).performClick();
        Intent chooser = shadowOf(item).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost/app/2/n-8"));

        // taken back: the next visit likes again
        View again = row(item(feed, 0));
        again.findViewById(R.id.likeIcon).performClick();
        Run.until(() -> text(again, R.id.feedlikes).equals("8"));
    }

    /** Items 8 (7 likes) and 7 (4 likes) in one list: a like goes to the tapped row, with that item's own state. */
    @Test
    public void aLikeGoesToTheTappedRowAndARecycledRowStartsUnliked() {
        LinkedList<HashMap<String, String>> items = new LinkedList<>();
        for (String[] item : new String[][]{{"8", "7"}, {"7", "4"}}) {
            HashMap<String, String> m = new HashMap<>();
            m.put("recordID", item[0]);
            m.put("tap_likes", item[1]);
            m.put("headLine", "");
            m.put("story_short", "");
            items.add(m);
        }
        Activity a = Robolectric.setupActivity(Activity.class);
        FeedInfoAdapter adapter = new FeedInfoAdapter(a, items);
        View latte = adapter.getView(0, null, null), spa = adapter.getView(1, null, null);
        latte.findViewById(R.id.likeIcon).performClick();
        Run.until(() -> text(latte, R.id.feedlikes).equals("8"));
        assertEquals("4", text(spa, R.id.feedlikes));

        // the liked row, recycled for the unliked item: shown unliked, and a tap likes it
        View recycled = adapter.getView(1, latte, null);
        assertEquals(R.drawable.no_like, shadowOf(recycled.findViewById(R.id.likeIcon).getBackground()).getCreatedFromResId());
        recycled.findViewById(R.id.likeIcon).performClick();
        Run.until(() -> text(recycled, R.id.feedlikes).equals("5"));
    }

    @Test
    public void aTileWithoutItsPictureOpensAndRowsDoNotOverlap() throws Exception {
        StubServer.data().getJSONArray("feed").getJSONObject(6).put("bodyImage", "transparent.png");
        StubServer.data().getJSONArray("feed").getJSONObject(7).put("headLine", "Latte art\nhearts, tulips and swans");
        Main feed = feed();
        GridView grid = feed.findViewById(R.id.grid_view);
        // "Spa day" has no picture of its own and shows its category's bundled one; "Latte art"
        // beside it is taller (a two-line headline), and the next row starts below the taller one
        assertEquals("Spa day", text(grid.getChildAt(1), R.id.feedHeader));
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.feedImage).getVisibility());
        assertTrue(grid.getChildAt(1).getBottom() < grid.getChildAt(0).getBottom());
        assertTrue(grid.getChildAt(2).getTop() >= grid.getChildAt(0).getBottom());
        // its category's bundled picture lets it open
        assertEquals("Spa day", text(row(item(feed, 1)), R.id.feedHeader));
    }
}
