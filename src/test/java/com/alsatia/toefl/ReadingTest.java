/*
 * Covers answering a reading passage in ReadingPassageActivity: each question type, saving an
 * answer each time Next is pressed, resuming a half-done passage and reviewing answers. answered
 * seeds server answers as if from an earlier session, which sets the page a passage opens on. open
 * goes through openItem, builds the passage screen from the list's started intent and waits for
 * the current ViewPager page. pick, next and saveAndGoOn act on the current page, and saved reads
 * an answer back from the server. The activity field carries the open screen between these
 * helpers.
 */
package com.alsatia.toefl;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsatia.toefl.ui.PracticeListActivity;
import com.alsatia.toefl.ui.reading.ReadingPassageActivity;
import com.alsatia.toefl.ui.view.ChoicesListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingTest extends ServerTest {
    private ReadingPassageActivity activity;

    /** Saves answers to the item's first questions, as an earlier session would have. */
    private static void answered(String item, String... answers) {
        // Questions are numbered from 1 in the id. Each seeded answer records 30 seconds, so two
        // answers make 60 seconds, which the resume test reads back as a timer starting 01:0.
        String user = com.alsatia.account.AccountManger.getInstance().getUserId(RuntimeEnvironment.getApplication());
        for (int q = 0; q < answers.length; q++) {
            authedPost("/tpo/reading/saveUserAnswer", "{\"userReadingID\":\"" + user + ":" + item + "-q" + (q + 1)
                    + "\",\"userAnswer\":\"" + answers[q] + "\",\"costTime\":30}");
        }
    }

    /** Opens a passage from the reading list by its name. */
    private void open(String name) {
        PracticeListActivity list = openItem(R.id.btn_practice, name);
        activity = Robolectric.buildActivity(ReadingPassageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The current page's fragment and view may only exist after setup returns, hence the wait.
        waitUntil(() -> activity.findViewById(R.id.next) != null && page(current()) != null && page(current()).getView() != null);
    }

    private int current() {
        return ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private Fragment page(int position) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>; a page
        // not yet created gives null, which is why callers wait for it.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /**
     * Each tag clicks every laid-out row whose choice_tag text equals it, in the order given. On
     * choice questions, picking a letter again takes it back off.
     */
    private void pick(String... tags) {
        ChoicesListView choices = page(current()).getView().findViewById(R.id.choices_list);
        for (String tag : tags) {
            for (int i = 0; i < choices.getChildCount(); i++) {
                View row = choices.getChildAt(i);
                if (((TextView) row.findViewById(R.id.choice_tag)).getText().toString().equals(tag)) {
                    row.performClick();
                }
            }
        }
    }

    private View next() {
        return activity.findViewById(R.id.next);
    }

    /** Presses Next and waits for the save to land on the next page. */
    private void saveAndGoOn(int expectedPage) {
        // Checking enabled first fails at once on an incomplete page, instead of after the wait
        // times out.
        assertTrue(next().isEnabled());
        next().performClick();
        waitUntil(() -> current() == expectedPage && page(expectedPage).getView() != null);
    }

    /**
     * q is numbered from 1; null means no answer is saved for that question.
     */
    private String saved(String item, int q) {
        String out = authedGet("/tpo/reading/findQuestions?id=" + item);
        com.google.gson.JsonObject question = com.google.gson.JsonParser.parseString(out).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("questions").get(q - 1).getAsJsonObject();
        return question.has("userAnswer") ? question.get("userAnswer").getAsString() : null;
    }

    @Test
    public void aPassageIsAnsweredThroughAllTypesAndItsAnswersReviewed() {
        login("13800000007", "plan0007");
        open("Desert Formation");
        assertEquals("(1/5) The word gradual in the passage is closest in meaning to",
                ((TextView) page(0).getView().findViewById(R.id.quest)).getText().toString());
        activity.findViewById(R.id.look_article).performClick();
        assertTrue(activity.findViewById(R.id.article_layout).isShown());
        String article = ((TextView) activity.findViewById(R.id.article_text)).getText().toString();
        assertTrue(article, article.startsWith("▶Paragraph 1. The change was gradual"));
        activity.onBackPressed();
        assertFalse(activity.findViewById(R.id.article_layout).isShown());

        // On question 2, unpicking B and picking C leaves AC. Table picks fill the first group's
        // two slots and then the second group, with | between groups, so A, B, C, D, F is saved as
        // AB|CDF.
        pick("B");
        saveAndGoOn(1);
        pick("A", "B");
        saveAndGoOn(2);
        activity.findViewById(R.id.pre).performClick();
        assertEquals(1, current());
        pick("B");
        pick("C");
        saveAndGoOn(2);
        pick("B", "D", "F");
        saveAndGoOn(3);
        pick("A");
        saveAndGoOn(4);
        pick("A", "B", "C", "D", "F");
        assertEquals("提交", ((TextView) next()).getText().toString());
        next().performClick();
        waitUntil(() -> activity.findViewById(R.id.answer_page).isShown());
        assertEquals("AC", saved("r1-2", 2));
        assertEquals("AB|CDF", saved("r1-2", 5));

        RecyclerView numbers = activity.findViewById(R.id.answer_numbers);
        waitUntil(() -> numbers.getChildCount() == 5);
        // The first number is expected in 0xFFFFFFFF whatever its result. The others are expected
        // in 0xFF00C185 where right[] holds 1 and 0xFFFF2400 where it holds 0.
        int[] right = {1, 1, 1, 0, 0};
        for (int i = 0; i < 5; i++) {
            CheckBox number = numbers.getChildAt(i).findViewById(R.id.tv_question_num);
            int colour = number.getCurrentTextColor();
            assertEquals("question " + (i + 1), i == 0 ? 0xFFFFFFFF : right[i] == 1 ? 0xFF00C185 : 0xFFFF2400, colour);
        }
        numbers.getChildAt(4).performClick();
        View review = activity.findViewById(R.id.answer_review);
        waitUntil(() -> review.findViewById(R.id.tv_analysis) != null && review.findViewById(R.id.tv_analysis).isShown());
        assertEquals("正确答案：A、B  |  C、D、E", ((TextView) review.findViewById(R.id.tv_answer)).getText().toString());
        assertEquals("A、B 属于早期，C、D、E 属于后期。", ((TextView) review.findViewById(R.id.tv_analysis)).getText().toString());
    }

    @Test
    public void choiceQuestionsAreCompleteWithAsManyPicksAsTheAnswerHas() {
        login("13800000007", "plan0007");
        open("The Origins of Cetaceans");
        assertFalse(next().isEnabled());
        pick("A");
        assertTrue(next().isEnabled());
        pick("C");
        assertTrue(next().isEnabled());
        pick("C");
        assertFalse(next().isEnabled());
        pick("D");
        saveAndGoOn(1);
        assertEquals("D", saved("r1-1", 1));
        pick("A");
        assertFalse(next().isEnabled());
        pick("B");
        pick("C");
        assertEquals(2, ((ChoicesListView) page(1).getView().findViewById(R.id.choices_list)).getSelectedNum());
        saveAndGoOn(2);
        assertEquals("AB", saved("r1-1", 2));
    }

    @Test
    public void threeChoicesFillTheSlotsInClickOrderAndClear() {
        login("13800000007", "plan0007");
        answered("r2-1", "B", "AC");
        open("Early Cinema");
        assertEquals(2, current());
        pick("F", "B");
        assertFalse(next().isEnabled());
        page(2).getView().findViewById(R.id.clear).performClick();
        assertEquals("", ((TextView) page(2).getView().findViewById(R.id.input1)).getText().toString());
        pick("F", "B", "D");
        assertEquals("F", ((TextView) page(2).getView().findViewById(R.id.input1)).getText().toString());
        saveAndGoOn(3);
        assertEquals("FBD", saved("r2-1", 3));
    }

    @Test
    public void aSentenceIsInsertedAtOnePlace() {
        login("13800000007", "plan0007");
        answered("r2-2", "B", "AC", "BDF");
        open("Coral Reefs");
        assertEquals(3, current());
        String passage = ((TextView) page(3).getView().findViewById(R.id.insert_arcticle)).getText().toString();
        assertTrue(passage, passage.startsWith("(4/5) ■ The first animals"));
        pick("B");
        assertTrue(next().isEnabled());
        pick("B");
        assertFalse(next().isEnabled());
        pick("C");
        saveAndGoOn(4);
        assertEquals("C", saved("r2-2", 4));
    }

    @Test
    public void aTableFillsItsGroupsAndAFailedSaveLeavesNextUsable() {
        login("13800000008", "draw0008");
        answered("r1-1", "B", "AC", "BDF", "C");
        open("The Origins of Cetaceans");
        assertEquals(4, current());
        pick("B", "A", "E");
        page(4).getView().findViewById(R.id.clear_2).performClick();
        pick("C", "G", "D");
        assertTrue(next().isEnabled());
        String server = System.getProperty("toefl.server");
        System.setProperty("toefl.server", "http://127.0.0.1:1");
        try {
            next().performClick();
            waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("toefl.server", server);
        }
        assertEquals("提交", ((TextView) next()).getText().toString());
        next().performClick();
        waitUntil(() -> activity.findViewById(R.id.answer_page).isShown());
        assertEquals("BA|CGD", saved("r1-1", 5));
    }

    @Test
    public void aHalfDonePassageResumesWithItsAnswersAndTime() {
        login("13800000008", "draw0008");
        answered("r1-2", "C", "AC");
        open("Desert Formation");
        assertEquals(2, current());
        assertTrue(((TextView) activity.findViewById(R.id.passage_time)).getText().toString().startsWith("01:0"));
        activity.findViewById(R.id.passage_sheet).performClick();
        android.widget.PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.GridView grid = sheet.getContentView().findViewById(R.id.gridview);
        waitUntil(() -> grid.getChildCount() == 5);
        assertTrue(grid.getChildAt(2).isEnabled());
        assertFalse(grid.getChildAt(3).isEnabled());
        grid.getChildAt(0).performClick();
        assertFalse(sheet.isShowing());
        waitUntil(() -> current() == 0 && page(0).getView() != null);
        ChoicesListView choices = page(0).getView().findViewById(R.id.choices_list);
        assertTrue(choices.getChildAt(2).isSelected());
        assertTrue(next().isEnabled());
    }

    @Test
    public void aPartlyFilledTableShowsEachPickInItsOwnGroup() {
        login("13800000009", "done0009");
        answered("r1-1", "B", "AC", "BDF", "C", "B|CGD");
        PracticeListActivity list = openItem(R.id.btn_practice, "The Origins of Cetaceans");
        activity = Robolectric.buildActivity(ReadingPassageActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView numbers = activity.findViewById(R.id.answer_numbers);
        waitUntil(() -> numbers.getChildCount() == 5);
        numbers.getChildAt(4).performClick();
        View review = activity.findViewById(R.id.answer_review);
        waitUntil(() -> review.findViewById(R.id.input4) != null);
        String[] slots = new String[4];
        int[] ids = {R.id.input1, R.id.input2, R.id.input4, R.id.input5};
        for (int i = 0; i < 4; i++) {
            slots[i] = ((TextView) review.findViewById(ids[i])).getText().toString();
        }
        assertEquals("B,,C,G", String.join(",", slots));
    }
}
