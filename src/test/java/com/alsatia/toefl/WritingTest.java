/*
 * Runs writing practice from the practice list through the reading, lecture, editor and result
 * pages under Robolectric, checking both the screens and the answer records on the server. open
 * starts WritingActivity from the intent the list started. shown picks the fragment currently on
 * screen, and view, text and write act on it. pass moves the main looper's clock, so the reading
 * timer, the writing clock and the 30-second autosave run without real waiting. task reads back
 * from the server the saved answer for a question id. Tests that cut off the network swap the
 * server property and restore it in finally.
 */
package com.alsatia.toefl;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.toefl.ui.PracticeListActivity;
import com.alsatia.toefl.ui.writing.EditorFragment;
import com.alsatia.toefl.ui.writing.QuestionArticleFragment;
import com.alsatia.toefl.ui.writing.WritingActivity;
import com.alsatia.toefl.ui.writing.WritingQuestionFragment;
import com.alsatia.toefl.ui.writing.WritingResultFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WritingTest extends ServerTest {
    private WritingActivity activity;
    private PracticeListActivity list;

    @Before
    public void lectureLastsASecond() {
        // Every lecture reports a length of 1000 ms, so the audio page can play to its end within
        // a test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void open(String name) {
        list = openItem(R.id.btn_writing, name);
        activity = Robolectric.buildActivity(WritingActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> shown() != null && shown().getView() != null);
    }

    /**
     * Returns the first fragment, in manager order, that is visible, or that is added, not hidden
     * and has a view; && binds before ||, so isVisible alone is enough.
     */
    private Fragment shown() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() || f.isAdded() && !f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void waitFor(Class<? extends Fragment> page) {
        waitUntil(() -> page.isInstance(shown()) && shown().getView() != null);
    }

    private static void pass(int seconds) {
        // Advances the main looper's clock by whole seconds and runs the tasks that fall due, so
        // timers tick as if that much time had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private JsonObject task(String id) {
        return JsonParser.parseString(authedGet("/tpo/writing/findWriting?id=" + id)).getAsJsonObject().getAsJsonObject("data");
    }

    private void write(String essay) {
        ((EditText) view(R.id.editor)).setText(essay);
    }

    /**
     * Builds n copies of "word " with a trailing space; words(60) is over the 50-word limit and
     * words(10) is under it.
     */
    private static String words(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("word ");
        }
        return sb.toString();
    }

    @Test
    public void theTaskIsReadHeardWrittenSubmittedAndComparedWithTheModel() {
        login("13800000007", "plan0007");
        open("Integrated Writing");
        waitFor(QuestionArticleFragment.class);
        assertTrue(text(R.id.arcticle).startsWith("Some scientists"));
        // Reading time starts at three minutes; after pass(10) it reads 02:50, which the prefix
        // check below accepts.
        assertEquals("阅读时间：03:00", text(R.id.tv_time));
        pass(10);
        assertTrue(text(R.id.tv_time).startsWith("阅读时间：02:5"));
        view(R.id.start).performClick();
        waitFor(WritingQuestionFragment.class);
        assertTrue(view(R.id.audio_layout).isShown());
        waitUntil(() -> {
            // Each check moves the clock 100 ms so the player can get going before isPlaying is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.isPlaying();
        });
        view(R.id.next).performClick();
        waitFor(EditorFragment.class);
        write("The lecture shows that the reading is wrong.");
        // The eight words of the sentence give a count of 8.
        assertEquals("8词", text(R.id.words));
        // Passing 31 seconds crosses the 30-second autosave, which saves the draft with status 1.
        pass(31);
        waitUntil(() -> task("w1-1").get("currStatus").getAsInt() == 1);
        assertEquals("The lecture shows that the reading is wrong.", task("w1-1").get("userAnswer").getAsString());
        view(R.id.submit).performClick();
        waitFor(WritingResultFragment.class);
        assertEquals(2, task("w1-1").get("currStatus").getAsInt());
        // Status 2 marks a submitted answer, and the time spent covers at least the 31 seconds
        // passed.
        assertTrue(task("w1-1").get("costTime").getAsInt() >= 31);
        assertEquals(com.alsatia.utils.StringUtil.formatTime(task("w1-1").get("costTime").getAsInt()), text(R.id.tv_answer_time));
        waitUntil(() -> shown().getView().findViewById(R.id.article) != null);
        assertEquals("The lecture shows that the reading is wrong.", ((TextView) shown().getView().findViewById(R.id.article)).getText().toString());
        // The result page's bottom bar leads back to the editor with the essay still in it.
        view(R.id.bottom_layout).performClick();
        waitFor(EditorFragment.class);
        assertEquals("The lecture shows that the reading is wrong.", text(R.id.editor));
    }

    @Test
    public void wordsAreCountedAsLettersBetweenBoundaries() {
        login("13800000007", "plan0007");
        open("Independent Writing");
        waitFor(WritingQuestionFragment.class);
        // The independent task has no earlier page, so its back button is hidden.
        assertEquals(View.GONE, view(R.id.pre).getVisibility());
        view(R.id.next).performClick();
        waitFor(EditorFragment.class);
        write("Don't stop: 2 well-known ideas!");
        // The sentence holds punctuation, an apostrophe, a hyphen and a digit, and the count must
        // still come out at 5.
        assertEquals("5词", text(R.id.words));
        write("   ");
        // Whitespace alone leaves nothing to submit, so the submit button is disabled.
        assertTrue(!view(R.id.submit).isEnabled());
    }

    @Test
    public void autosavesComeEveryThirtySecondsAndAFailedOneIsCountedOnce() {
        login("13800000008", "draw0008");
        open("Independent Writing");
        waitFor(WritingQuestionFragment.class);
        view(R.id.next).performClick();
        waitFor(EditorFragment.class);
        write("A first thought.");
        pass(29);
        settle();
        // At 29 seconds no autosave has run, so the server still shows status 0.
        assertEquals(0, task("w1-2").get("currStatus").getAsInt());
        String server = System.getProperty("toefl.server");
        System.setProperty("toefl.server", "http://127.0.0.1:1");
        try {
            // The 30-second mark is crossed while the server is unreachable, so that autosave
            // fails and no time is stored.
            pass(2);
            settle();
        } finally {
            System.setProperty("toefl.server", server);
        }
        assertEquals(0, task("w1-2").get("costTime").getAsInt());
        pass(30);
        waitUntil(() -> task("w1-2").get("currStatus").getAsInt() == 1);
        // The next save comes at the 60-second mark (29 + 2 + 30 = 61 seconds elapsed) and stores
        // 60, so the failed save neither shifted the schedule nor added time.
        assertEquals(60, task("w1-2").get("costTime").getAsInt());
    }

    @Test
    public void anEssayOverTheLimitOrAFailedSubmitKeepsTheClockRunning() {
        login("13800000009", "done0009");
        open("Integrated Writing");
        view(R.id.start).performClick();
        waitFor(WritingQuestionFragment.class);
        view(R.id.next).performClick();
        waitFor(EditorFragment.class);
        write(words(60));
        view(R.id.submit).performClick();
        // Over the limit, only the toast appears and the page stays; the checks below show the
        // timer is still running.
        assertEquals("字数不能超过 50 词", ShadowToast.getTextOfLatestToast());
        String before = ((TextView) activity.findViewById(R.id.passage_time)).getText().toString();
        pass(5);
        assertTrue(!before.equals(((TextView) shown().getView().findViewById(R.id.passage_time)).getText().toString()));
        write(words(10));
        String server = System.getProperty("toefl.server");
        System.setProperty("toefl.server", "http://127.0.0.1:1");
        try {
            view(R.id.submit).performClick();
            waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("toefl.server", server);
        }
        // After the failed submit the button shows its normal label again, so it can be pressed
        // once more.
        assertEquals("提交", text(R.id.submit));
        String failedAt = ((TextView) shown().getView().findViewById(R.id.passage_time)).getText().toString();
        pass(5);
        assertTrue(!failedAt.equals(((TextView) shown().getView().findViewById(R.id.passage_time)).getText().toString()));
        view(R.id.submit).performClick();
        waitFor(WritingResultFragment.class);
    }

    @Test
    public void aDraftResumesWithItsTextAndTime() {
        login("13800000009", "done0009");
        String user = AccountManger.getInstance().getUserId(RuntimeEnvironment.getApplication());
        // Saves a draft in progress with 100 seconds spent before the list opens; the record is
        // keyed by the user id and the question id.
        authedPost("/tpo/writing/saveUserAnswer", "{\"userWritingID\":\"" + user + ":w1-2\",\"userAnswer\":\"My draft\",\"currStatus\":1,\"costTime\":100}");
        open("Independent Writing");
        ArrayList<View> plans = new ArrayList<>();
        // The list marks a question that has a draft with the continue label.
        list.findViewById(R.id.recycler_view).findViewsWithText(plans, "继续练习", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(!plans.isEmpty());
        waitFor(WritingQuestionFragment.class);
        assertEquals("继续写作", text(R.id.next));
        view(R.id.next).performClick();
        waitFor(EditorFragment.class);
        assertEquals("My draft", text(R.id.editor));
        pass(1);
        // The clock resumes from 100 seconds (01:40), so one second later it reads 01:41.
        assertTrue(text(R.id.passage_time).startsWith("01:4"));
    }
}
