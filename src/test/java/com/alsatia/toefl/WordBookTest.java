/*
 * Opens the word book from the home tab and checks the launch options the React screen receives,
 * then the study time reported to the server. openWordBook logs in and taps the home entry. It
 * returns the intent the home screen started, or null when only a toast appeared. launchOptions
 * reads the bundle that the activity delegate started the root view with.
 */
package com.alsatia.toefl;

import android.content.Intent;
import android.os.Bundle;

import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.words.RNHelper;
import com.alsatia.wordbook_module.WordBookActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WordBookTest extends ServerTest {

    /** Taps the home tab's word book once the user's books have come. */
    private static Intent openWordBook(String phone, String password) {
        login(phone, password);
        HomeActivity home = launchFrom(HomeActivity.class);
        settle();
        home.findViewById(R.id.wordbook_layout).performClick();
        // Either outcome ends the wait, since a user without the book gets a toast instead of a
        // new screen.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        // Returns null when nothing was started, which the last test asserts.
        return shadowOf(home).getNextStartedActivity();
    }

    private static Bundle launchOptions(WordBookActivity activity) {
        return ((ReactRootView) activity.findViewById(R.id.reactRootView)).getAppProperties();
    }

    @Test
    public void aBookBeingLearntOpensWithItsTasksAndSendsTheStudyTime() throws Exception {
        Intent intent = openWordBook("13800000001", "secret123");
        assertEquals(WordBookActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WordBookActivity> controller = Robolectric.buildActivity(WordBookActivity.class, intent).setup();
        Bundle options = launchOptions(controller.get());
        assertEquals("托福核心词汇", options.getBundle("home").getBundle("currentBook").getString("WordBookName"));
        assertTrue(options.getBundle("user").getBundle("Token").getString("AccessToken").length() > 0);
        Bundle tasks = options.getBundle("tasks").getBundle("tasks");
        // The current book has two task infos, and the current task is at routine index 2.
        assertEquals(2, ((ArrayList<?>) tasks.getSerializable("TaskInfos")).size());
        assertEquals(2, tasks.getBundle("CurrentTask").getInt("RoutineIdx"));
        // A book still being learnt sends an empty leakFilling bundle; the finished book in the
        // next test sends the reverse, with tasks empty.
        assertTrue(options.getBundle("leakFilling").isEmpty());

        // Real time is slept so that more than a second has passed when the screen pauses: 1100 ms
        // later the server shows studyTime 1.
        Thread.sleep(1100);
        controller.pause();
        waitUntil(() -> authedGet("/home").contains("\"studyTime\":1"));
    }

    @Test
    public void aFinishedBookOpensWithItsStatsAndRNHelperGoesBack() {
        Intent intent = openWordBook("13800000009", "done0009");
        WordBookActivity activity = Robolectric.buildActivity(WordBookActivity.class, intent).setup().get();
        Bundle options = launchOptions(activity);
        assertEquals(2100, options.getBundle("leakFilling").getBundle("WordBookStat").getInt("F1"));
        assertTrue(options.getBundle("tasks").isEmpty());
        // The native modules exist because attaching the root view created the context and each
        // package's modules; each one is used as an RNHelper to go back home.
        for (NativeModule module : ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModules()) {
            ((RNHelper) module).backHome();
        }
        // backHome must finish the word book screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABookOfType17OnlyAToastShows() {
        assertNull(openWordBook("13800000007", "plan0007"));
        assertEquals("尚未拥有这本词汇书", ShadowToast.getTextOfLatestToast());
    }
}
