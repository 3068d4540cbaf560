/*
 * Drives the listening practice screen: it opens an item from the practice list, lets each
 * question's audio run on Robolectric's media player shadow, answers every question type, then
 * checks the saved answers on the server and the answer page. The open helper sets the shared
 * activity field, and current, page and view then find the visible fragment in the ViewPager by
 * its adapter tag. Other tests cover ListeningQuestion grading on its own, the disk audio cache
 * (including a partial file), audio that fails and a practice resumed with saved answers.
 */
package com.alsatia.toefl;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.cache.CacheListener;
import com.alsatia.cache.DiskCacheManager;
import com.alsatia.toefl.model.listening.ListeningQuestion;
import com.alsatia.toefl.ui.PracticeListActivity;
import com.alsatia.toefl.ui.listening.DragSortAdapter;
import com.alsatia.toefl.ui.listening.ListeningActivity;
import com.alsatia.toefl.ui.view.ChoicesListView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListeningTest extends ServerTest {
    private ListeningActivity activity;

    /** The host's media player plays any source for a second. */
    @Before
    public void mediaLastsASecond() {
        // Every source reports a 1000 ms duration with zero preparation delay; a test body may
        // replace the provider because @Before runs first.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The practice list's next started intent opens the listening activity. Pages are added by
     * fragment transactions after setup, so the helper waits for the next button and the current
     * page's view.
     */
    private void open(String name) {
        PracticeListActivity list = openItem(R.id.btn_listening, name);
        activity = Robolectric.buildActivity(ListeningActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> activity.findViewById(R.id.next) != null && page(current()) != null && page(current()).getView() != null);
    }

    private int current() {
        return ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
    }

    private Fragment page(int position) {
        // Fragments added by a FragmentPagerAdapter carry the tag "android:switcher:<pager
        // id>:<position>"; this returns null for a position whose page has not been created yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private View view(int id) {
        return page(current()).getView().findViewById(id);
    }

    /** Lets the question's audio play to its end. */
    private void listen() {
        // Choices must stay hidden while the audio plays; advancing 2 s of main-looper time
        // outlasts the 1000 ms clip, so completion fires and the choices appear.
        assertFalse(view(R.id.choice_layout).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> view(R.id.choice_layout).isShown());
    }

    /**
     * Clicks each matching row in the order the tags are given; order matters, because the picks
     * A, B, C, E, D on the last question are saved as "AB|CED".
     */
    private static void pick(ChoicesListView choices, String... tags) {
        for (String tag : tags) {
            for (int i = 0; i < choices.getChildCount(); i++) {
                View row = choices.getChildAt(i);
                if (((TextView) row.findViewById(R.id.choice_tag)).getText().toString().equals(tag)) {
                    row.performClick();
                }
            }
        }
    }

    /** Touches the middle of a view where its parent shows it, as a finger would. */
    private static void tap(View view) {
        // getLeft and the other edges are relative to the parent, so this is the view's centre in
        // its parent's coordinates. Sending the events to the parent goes through its touch
        // dispatch, unlike performClick.
        float x = (view.getLeft() + view.getRight()) / 2f;
        float y = (view.getTop() + view.getBottom()) / 2f;
        long t = SystemClock.uptimeMillis();
        View parent = (View) view.getParent();
        // A down and an up 50 ms apart at the same point make a tap; idle then runs any click work
        // they posted.
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveAndGoOn(int expectedPage) {
        // Next must already be enabled by the answer just given, otherwise the click would not
        // advance.
        assertTrue(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> current() == expectedPage && page(expectedPage).getView() != null);
    }

    private String saved(String item, int q) {
        // Reads the item's questions from the server and returns the saved userAnswer of question
        // q (1-based), or null if the server has none.
        JsonObject question = JsonParser.parseString(authedGet("/tpo/listening/findQuestions?id=" + item)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("questions").get(q - 1).getAsJsonObject();
        return question.has("userAnswer") ? question.get("userAnswer").getAsString() : null;
    }

    @Test
    public void eachQuestionPlaysThenShowsItsChoicesThroughAllTypesAndTheAnswersReplay() {
        login("13800000007", "plan0007");
        open("Conversation 1");
        listen();
        pick((ChoicesListView) view(R.id.choices_list), "A");
        saveAndGoOn(1);
        assertTrue(view(R.id.listening_audio_layout).isShown());
        listen();
        pick((ChoicesListView) view(R.id.choices_list), "A", "B");
        saveAndGoOn(2);
        listen();
        RecyclerView sort = (RecyclerView) view(R.id.listview);
        DragSortAdapter order = (DragSortAdapter) sort.getAdapter();
        // If the rows start as A B C D, moving 2 to 1 gives A C B D and moving 1 to 0 gives C A B
        // D.
        order.onMove(2, 1);
        order.onMove(1, 0);
        assertEquals("CABD", order.getUserAnswer());
        saveAndGoOn(3);
        listen();
        RecyclerView grid = (RecyclerView) view(R.id.listview);
        // Question 4 is a list of rows, each answered A or B by tapping its first or second
        // choice.
        String[] rows = {"A", "B", "A"};
        for (int i = 0; i < 3; i++) {
            int row = i;
            // RecyclerView binds only rows on screen, so each row is scrolled in and main-looper
            // time is advanced 20 ms per check until its holder exists.
            grid.scrollToPosition(row);
            waitUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return grid.findViewHolderForAdapterPosition(row) != null;
            });
            tap(((ChoicesListView) grid.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.choices_list))
                    .getChildAt(rows[i].equals("A") ? 0 : 1));
        }
        saveAndGoOn(4);
        listen();
        pick((ChoicesListView) view(R.id.choices_list), "A", "B", "C", "E", "D");
        // After the last question, next leads to the answer page instead of another question page.
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> activity.findViewById(R.id.answer_page).isShown());
        assertEquals("A", saved("l1-1", 1));
        assertEquals("CABD", saved("l1-1", 3));
        assertEquals("ABA", saved("l1-1", 4));
        assertEquals("AB|CED", saved("l1-1", 5));

        RecyclerView numbers = activity.findViewById(R.id.answer_numbers);
        // The answer page numbers all five questions; numbers 2 to 5 must share one text colour,
        // and number 1 is not checked.
        waitUntil(() -> numbers.getChildCount() == 5);
        for (int i = 1; i < 5; i++) {
            assertEquals(0xFF00C185, ((CheckBox) numbers.getChildAt(i).findViewById(R.id.tv_question_num)).getCurrentTextColor());
        }
        // Index 2 is the ordering question, so its review lists the right order C, A, B, D.
        numbers.getChildAt(2).performClick();
        View review = activity.findViewById(R.id.answer_review);
        waitUntil(() -> review.findViewById(R.id.tv_analysis) != null && review.findViewById(R.id.tv_analysis).isShown());
        assertEquals("正确答案：C、A、B、D", ((TextView) review.findViewById(R.id.tv_answer)).getText().toString());
        review.findViewById(R.id.play_pause_bt).performClick();
        waitUntil(activity::isPlaying);
    }

    @Test
    public void eachTypeHasItsRightAnswerRule() {
        Gson gson = new Gson();
        // Each row holds type, system answer, user answer and expected result. Types 0, 2 and 3
        // must match exactly. Type 1 ignores order ("AC" matches "CA") but needs every letter.
        // Type 4 ignores order within each group split by "|" (AB|CDE matches BA|EDC), but moving
        // a letter to the other group fails.
        String[][] cases = {
                {"0", "B", "B", "true"}, {"0", "B", "C", "false"},
                {"1", "AC", "CA", "true"}, {"1", "AC", "AB", "false"},
                {"2", "CABD", "CABD", "true"}, {"2", "CABD", "ACBD", "false"},
                {"3", "ABA", "ABA", "true"}, {"3", "ABA", "AAB", "false"},
                {"4", "AB|CDE", "BA|EDC", "true"}, {"4", "AB|CDE", "AC|BDE", "false"},
                {"1", "AC", "A", "false"},
        };
        for (String[] c : cases) {
            ListeningQuestion question = gson.fromJson("{\"questType\":" + c[0] + ",\"sysAnswer\":\"" + c[1]
                    + "\",\"userAnswer\":\"" + c[2] + "\"}", ListeningQuestion.class);
            assertEquals(String.join(" ", c), Boolean.parseBoolean(c[3]), question.isRight());
        }
        // A changed answer is graded afresh.
        ListeningQuestion changed = gson.fromJson("{\"questType\":0,\"sysAnswer\":\"B\",\"userAnswer\":\"C\"}", ListeningQuestion.class);
        assertFalse(changed.isRight());
        // isRight must grade the new answer rather than keep the earlier result.
        changed.setUserAnswer("B");
        assertTrue(changed.isRight());
    }

    @Test
    public void theAudioCacheMissesThenHitsAndResumesAPartialFile() throws Exception {
        login("13800000007", "plan0007");
        DiskCacheManager cache = DiskCacheManager.getInstance(RuntimeEnvironment.getApplication());
        String url = "https://api.example/files/audio/listen-q2.wav";
        String[] done = new String[1];
        CacheListener listener = new CacheListener() {
            public void onStartDownload(String u) {
            }

            public void progress(String u, int percent) {
            }

            public void onStop(String u) {
            }

            public void onError(String u) {
            }

            public void onSuccess(String u, String path) {
                done[0] = path;
            }
        };
        // A miss returns null and starts a download that reports through the listener; onSuccess
        // stores the finished path in done.
        assertNull(cache.loadFile(url, listener));
        waitUntil(() -> done[0] != null);
        byte[] original = Files.readAllBytes(Paths.get("stubs/data/files/audio/listen-q2.wav"));
        assertArrayEquals(original, Files.readAllBytes(Paths.get(done[0])));
        // A hit returns the cached file at once, so a null listener is enough.
        File hit = cache.loadFile(url, null);
        assertEquals(done[0], hit.getAbsolutePath());

        // A download broken off after 1000 bytes goes on from there.
        File partial = new File(new File(done[0]).getParentFile(), "listen-q3.wav.bak");
        // The partial file goes in the cache's own directory, named after the target with a ".bak"
        // suffix. The finished file must still equal the whole source byte for byte.
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write(Files.readAllBytes(Paths.get("stubs/data/files/audio/listen-q3.wav")), 0, 1000);
        }
        done[0] = null;
        assertNull(cache.loadFile("https://api.example/files/audio/listen-q3.wav", listener));
        waitUntil(() -> done[0] != null);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/files/audio/listen-q3.wav")), Files.readAllBytes(Paths.get(done[0])));
    }

    @Test
    public void choicesShowWhenTheAudioFails() {
        // Each source now reports 5000 ms with an error scheduled at 100 ms; listen advances only
        // 2 s, well short of the end, so the choices can only appear through the error path.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            info.scheduleErrorAtOffset(100, 1, 0);
            return info;
        });
        login("13800000007", "plan0007");
        open("Lecture: Astronomy");
        listen();
        assertTrue(view(R.id.choices_list).isShown());
    }

    @Test
    public void aHalfDonePracticeResumesWithItsAnswers() {
        login("13800000008", "draw0008");
        String user = AccountManger.getInstance().getUserId(RuntimeEnvironment.getApplication());
        // The first two questions are answered on the server beforehand, each with a costTime of
        // 40.
        authedPost("/tpo/listening/saveUserAnswer", "{\"userListeningQuestID\":\"" + user + ":l1-2-q1\",\"userAnswer\":\"B\",\"costTime\":40}");
        authedPost("/tpo/listening/saveUserAnswer", "{\"userListeningQuestID\":\"" + user + ":l1-2-q2\",\"userAnswer\":\"AB\",\"costTime\":40}");
        open("Lecture: Astronomy");
        // The practice reopens at index 2, the first unanswered question. The elapsed time shows
        // 01:2x, because 40 + 40 s gives 80 s, that is 01:20.
        assertEquals(2, current());
        assertTrue(((TextView) activity.findViewById(R.id.passage_time)).getText().toString().startsWith("01:2"));
        // Two taps on the previous button return to question 1, whose saved answer B selects the
        // second row.
        activity.findViewById(R.id.pre).performClick();
        activity.findViewById(R.id.pre).performClick();
        waitUntil(() -> current() == 0 && page(0).getView() != null);
        assertTrue(((ChoicesListView) view(R.id.choices_list)).getChildAt(1).isSelected());
    }
}
