/*
 * Exercises the three pages of the home screen's news tab against the server that ServerTest
 * starts. page logs in, follows the splash screen to HomeActivity and calls showNews, which
 * selects the news tab, waits for HomeNewsFragment's child pages and returns the one of the
 * requested class. list, title and opensArticle then read and click that page's RecyclerView.
 * opensArticle reads the intents started by the home field, so home must be set before it runs.
 * Tests that change ToeflServer.content() or the toefl.server property undo the change in a
 * finally block, so it ends with the test even when an assertion fails.
 */
package com.alsatia.toefl;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alsatia.stub.ToeflServer;
import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.WebShellActivity;
import com.alsatia.toefl.ui.news.MachineFragment;
import com.alsatia.toefl.ui.news.MemoriesFragment;
import com.alsatia.toefl.ui.news.ParsingFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;


import unnamed.HomeNewsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends ServerTest {
    /**
     * Set by page, or directly by the retry test, which must change a setting between launching
     * home and showing the news tab.
     */
    private HomeActivity home;

    /** Opens the news tab and returns its page of the given class, once loaded. */
    private <T extends Fragment> T page(Class<T> type) {
        login("13800000001", "secret123");
        home = launchFrom(HomeActivity.class);
        return showNews(type);
    }

    /**
     * setSelectedItemId behaves as a tap on the tab. The loop keeps the last HomeNewsFragment
     * found. The wait needs exactly three child pages, so any other count times out. The first
     * child of the requested class is returned, and an AssertionError naming the class is thrown
     * when none matches.
     */
    private <T extends Fragment> T showNews(Class<T> type) {
        ((BottomNavigationView) home.findViewById(R.id.main_bottom_navigation_view)).setSelectedItemId(R.id.tab_news);
        HomeNewsFragment news = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeNewsFragment) {
                news = (HomeNewsFragment) f;
            }
        }
        // The lambda below needs an effectively final variable, and news is reassigned in the
        // loop, so its final value is copied here.
        HomeNewsFragment host = news;
        waitUntil(() -> host.getChildFragmentManager().getFragments().size() == 3);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no laid-out row, so only
        // rows on screen can be read.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The expected title is the page's category name passed in, not the row's text: row 0 of the
     * memories page reads as a numbered article, yet the shorter category name is expected here.
     */
    private void opensArticle(RecyclerView list, int position, String title) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // getNextStartedActivity removes the intent it returns, so each call checks a new launch.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebShellActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://api.example/pages/article", web.getStringExtra(WebShellActivity.EXTRA_URL));
        assertEquals(title, web.getStringExtra(WebShellActivity.EXTRA_TITLE));
    }

    private static void scrollToEnd(RecyclerView list) {
        swipeUp(list);
        swipeUp(list);
    }

    /**
     * Counts are articles plus one extra adapter row: three on the first page, then five after one
     * more load. A further scroll shows ll_end once no more articles come.
     */
    @Test
    public void examMemoriesAreGroupedByDatePagedToTheEndAndOpen() {
        RecyclerView list = list(page(MemoriesFragment.class));
        waitUntil(() -> list.getAdapter().getItemCount() == 3 + 1);
        assertEquals("考试回忆文章 1", title(list, 0));
        opensArticle(list, 0, "考试回忆");
        scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == 5 + 1);
        scrollToEnd(list);
        waitUntil(() -> list.findViewById(R.id.ll_end) != null && list.findViewById(R.id.ll_end).isShown());
    }

    @Test
    public void examAnalysisListsItsArticlesAndASwipeOnAPageThatFitsLoadsTheNext() {
        // pageSize 1 makes the first page a single article, too short to fill the list, yet the
        // swipe must still load page two. The finally block sets it back to 3, the size the
        // memories test's counts assume.
        ToeflServer.content().addProperty("pageSize", 1);
        try {
            RecyclerView list = list(page(ParsingFragment.class));
            waitUntil(() -> list.getAdapter().getItemCount() == 1 + 1);
            assertEquals("真题解析文章 1", title(list, 0));
            opensArticle(list, 0, "真题解析");
            swipeUp(list);
            waitUntil(() -> list.getAdapter().getItemCount() == 2 + 1);
        } finally {
            ToeflServer.content().addProperty("pageSize", 3);
        }
    }

    @Test
    public void machineArticlesHaveTheActivityBannerWhoseClickIsRecorded() {
        RecyclerView list = list(page(MachineFragment.class));
        waitUntil(() -> list.getAdapter().getItemCount() >= 3);
        View banner = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("机经讲座", ((TextView) banner.findViewById(R.id.tv_title)).getText().toString());
        banner.findViewById(R.id.rl_content).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("活动", web.getStringExtra(WebShellActivity.EXTRA_TITLE));
        waitUntil(() -> authedGet("/enrollActivities/findClickActions").contains("ea3"));
        assertEquals("机经 1", title(list, 1));
        opensArticle(list, 1, "机经");
    }

    @Test
    public void anEmptyListSaysSo() {
        // remove keeps the original articles for the finally block; an empty array in their place
        // makes the page show its empty-list text.
        JsonElement articles = ToeflServer.content().getAsJsonObject("jijing").remove("articles");
        try {
            ToeflServer.content().getAsJsonObject("jijing").add("articles", new JsonArray());
            Fragment page = page(MachineFragment.class);
            waitUntil(() -> page.getView().findViewById(R.id.tv_content) != null);
            assertEquals("机经正在补充", ((TextView) page.getView().findViewById(R.id.tv_content)).getText().toString());
        } finally {
            ToeflServer.content().getAsJsonObject("jijing").add("articles", articles);
        }
    }

    @Test
    public void aServerErrorShowsRetryWhichReloads() {
        login("13800000001", "secret123");
        home = launchFrom(HomeActivity.class);
        String server = System.getProperty("toefl.server");
        System.setProperty("toefl.server", "http://127.0.0.1:1");
        Fragment page;
        try {
            page = showNews(ParsingFragment.class);
            waitUntil(() -> page.getView().findViewById(R.id.retry) != null);
        } finally {
            System.setProperty("toefl.server", server);
        }
        page.getView().findViewById(R.id.retry).performClick();
        RecyclerView list = list(page);
        waitUntil(() -> list.getAdapter().getItemCount() >= 3);
        assertFalse(page.getView().findViewById(R.id.retry).isShown());
    }
}
