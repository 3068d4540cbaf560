/*
 * Checks the practice list screen reached from each module button on the home tab: the rows it
 * shows, how the filter tabs narrow them, paging, and progress labels. open follows the splash
 * screen to home, clicks a module button, checks that the intent targets PracticeListActivity and
 * builds that screen from it. texts reads the list by walking the RecyclerView's view tree, and
 * pick drives the filter panel. Each test logs in first, since none of these helpers do.
 */
package com.alsatia.toefl;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.PracticeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PracticeListTest extends ServerTest {

    /** Opens a module's list from the home tab's button. */
    private static PracticeListActivity open(int button) {
        // Each call starts a fresh home screen, so a test can open several lists in a row. The
        // wait ends once at least one paper name is laid out.
        HomeActivity home = launchFrom(HomeActivity.class);
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PracticeListActivity.class.getName(), intent.getComponent().getClassName());
        PracticeListActivity list = Robolectric.buildActivity(PracticeListActivity.class, intent).setup().get();
        waitUntil(() -> !texts(list, R.id.tv_tpo_name).isEmpty());
        return list;
    }

    private static List<String> texts(PracticeListActivity list, int id) {
        List<String> out = new ArrayList<>();
        collect(list.findViewById(R.id.recycler_view), id, out);
        return out;
    }

    /**
     * A view is visited before its children, and children in index order, so results follow the
     * child order of laid-out rows, and rows off screen are missing. Only TextViews with the
     * matching id are collected.
     */
    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Opens a filter tab and picks the row with the given text. */
    private static void pick(PracticeListActivity list, int tab, String... rows) {
        // The texts are handled in turn: the panel is polled until a view containing the text
        // appears, and the first match is clicked. findViewsWithText matches case-insensitive
        // substrings, so a longer label containing the text can match. The last wait expects the
        // panel to close after the final pick.
        list.findViewById(tab).performClick();
        for (String row : rows) {
            ArrayList<View> found = new ArrayList<>();
            waitUntil(() -> {
                list.findViewById(R.id.sizer_layout).findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            });
            found.get(0).performClick();
        }
        waitUntil(() -> list.findViewById(R.id.sizer_layout).getVisibility() == View.GONE);
    }

    @Test
    public void eachModulesListShowsItsPapersAndItems() {
        login("13800000001", "secret123");
        PracticeListActivity reading = open(R.id.btn_practice);
        assertEquals("TPO 1", texts(reading, R.id.tv_tpo_name).get(0));
        assertEquals("The Origins of Cetaceans", texts(reading, R.id.tv_passages_name).get(0));
        assertEquals("生物", texts(reading, R.id.tv_topic1).get(0));
        assertEquals("易", texts(reading, R.id.tv_difficulty).get(0));
        assertEquals("Conversation 1", texts(open(R.id.btn_listening), R.id.tv_passages_name).get(0));
        PracticeListActivity speaking = open(R.id.btn_oral);
        assertEquals("Task 1", texts(speaking, R.id.tv_passages_name).get(0));
        assertEquals(View.GONE, speaking.findViewById(R.id.sizer_difficulty).getVisibility());
        assertEquals("Integrated Writing", texts(open(R.id.btn_writing), R.id.tv_passages_name).get(0));
    }

    @Test
    public void filtersNarrowTheList() {
        login("13800000001", "secret123");
        PracticeListActivity list = open(R.id.btn_practice);
        pick(list, R.id.sizer_tpo, "TPO 3");
        waitUntil(() -> texts(list, R.id.tv_tpo_name).equals(List.of("TPO 3")));
        pick(list, R.id.sizer_difficulty, "难");
        waitUntil(() -> texts(list, R.id.tv_passages_name).equals(List.of("Plate Tectonics")));

        PracticeListActivity topics = open(R.id.btn_practice);
        pick(topics, R.id.sizer_classify, "人文社科", "艺术");
        waitUntil(() -> texts(topics, R.id.tv_passages_name).equals(List.of("Early Cinema", "Plate Tectonics")));

        PracticeListActivity writing = open(R.id.btn_writing);
        pick(writing, R.id.sizer_classify, "校园生活");
        waitUntil(() -> texts(writing, R.id.tv_passages_name).equals(List.of("Independent Writing", "Independent Writing")));
    }

    @Test
    public void scrollingToTheEndLoadsMore() {
        login("13800000001", "secret123");
        PracticeListActivity list = open(R.id.btn_practice);
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(2 + 1, recycler.getAdapter().getItemCount());
        swipeUp(recycler);
        waitUntil(() -> recycler.getAdapter().getItemCount() == 3 + 1);
    }

    @Test
    public void progressShowsNotStartedHalfDoneAndFinished() {
        login("13800000001", "secret123");
        // Answer ids take the form userId:item-qN, with the user id written out here. One answered
        // question of r1-1 shows as 1/5, all five of r1-2 show the finished label, and the
        // untouched third paper shows an empty label.
        String user = "u1001:";
        authedPost("/tpo/reading/saveUserAnswer", "{\"userReadingID\":\"" + user + "r1-1-q1\",\"userAnswer\":\"A\",\"costTime\":5}");
        for (int q = 1; q <= 5; q++) {
            authedPost("/tpo/reading/saveUserAnswer", "{\"userReadingID\":\"" + user + "r1-2-q" + q + "\",\"userAnswer\":\"B\",\"costTime\":5}");
        }
        PracticeListActivity list = open(R.id.btn_practice);
        List<String> plans = texts(list, R.id.tv_plan);
        assertEquals("1/5", plans.get(0));
        assertEquals("已完成", plans.get(1));
        assertEquals("", plans.get(2));
    }
}
