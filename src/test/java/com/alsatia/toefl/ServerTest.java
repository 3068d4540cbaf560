/*
 * Base for the Robolectric tests. Before each test it starts the server through
 * ToeflServer.startFromSetting and clears static singletons left by earlier tests. The UI helpers
 * go through real screens: login fills AccountActivity, launchFrom follows SplashActivity to the
 * screen it starts, and openItem goes from home to a practice row. waitUntil polls the main looper
 * while the app's requests complete. The HTTP helpers read the toefl.server property on each call,
 * so they follow any change a test makes to it; authedGet and authedPost also send the logged-in
 * user's token, so login must come first.
 */
package com.alsatia.toefl;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alsatia.account.AccountManger;
import com.alsatia.account.ui.AccountActivity;
import com.alsatia.toefl.ui.SplashActivity;

import com.alsatia.stub.ToeflServer;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement server on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    @Before
    public void startServer() throws Exception {
        ToeflServer.startFromSetting();
        // Each test has an Application of its own: singletons that keep one start afresh.
        for (Class<?> c : new Class<?>[]{unnamed.UpgradeManager.class, com.alsatia.upgrader.UpgradeManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The first null is the receiver, which a static field ignores; the second empties the
            // field.
            f.set(null, null);
        }
        java.lang.reflect.Field cache = com.alsatia.cache.DiskCacheManager.class.getDeclaredField("mInstance");
        cache.setAccessible(true);
        cache.set(null, null);
        // FileProvider keeps a path strategy per authority, built with a Context. Clearing the map
        // makes it rebuild one for this test's Application.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Each round runs what is due on the main looper, then checks, so a condition already met
     * returns without sleeping. Sleeps of 25 ms let background threads such as network calls
     * finish. 400 rounds give about ten seconds before fail throws an AssertionError.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached");
    }

    /** Drags a list's content up by a finger's swipe, as a user scrolls down a list. */
    protected static void swipeUp(View view) {
        // For a view 1000 px tall, the finger goes down at y 990, ten moves climb 98 px each to y
        // 10, and it lifts there at 200 ms. The view must be laid out, since its size sets the
        // path. idleFor runs two seconds of main looper time, so scrolling and any load it starts
        // are processed.
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10f;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y - i * (view.getHeight() - 20f) / 10, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x, 10f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Lets the app's requests of the moment come back. */
    protected static void settle() {
        // Unlike waitUntil, this has no condition: twenty rounds, about half a second.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Reads a URL of the replacement server directly, as the phone's SMS inbox or a try would. */
    protected static String serverGet(String path) {
        // No token is sent. HttpURLConnection throws on a 4xx or 5xx status, and any failure is
        // rethrown as IllegalStateException.
        try (InputStream in = new URL(System.getProperty("toefl.server") + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in through the account screen, as the guide's Login button opens it. */
    protected static void login(String account, String password) {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.account_login_account) != null);
        ((EditText) root.findViewById(R.id.account_login_account)).setText(account);
        ((EditText) root.findViewById(R.id.account_login_password)).setText(password);
        root.findViewById(R.id.account_login_btn).performClick();
        // The activity finishing shows that the login request returned; otherwise the wait fails.
        waitUntil(activity::isFinishing);
    }

    /** The controller of the screen launchFrom opened last. */
    protected static org.robolectric.android.controller.ActivityController<? extends Activity> lastLaunched;

    /** Starts the launcher and follows it to the screen it opens. */
    protected static <T extends Activity> T launchFrom(Class<T> expected) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek waits without taking the intent, and getNextStartedActivity then removes it. The
        // class check fails if the splash screen goes anywhere else.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        lastLaunched = controller;
        return controller.get();
    }

    /**
     * Opens a practice item from home: the module's button, then the item's row in the list.
     * Returns the list; the practice's intent is its next started activity.
     */
    protected static com.alsatia.toefl.ui.PracticeListActivity openItem(int button, String name) {
        com.alsatia.toefl.ui.HomeActivity home = launchFrom(com.alsatia.toefl.ui.HomeActivity.class);
        home.findViewById(button).performClick();
        com.alsatia.toefl.ui.PracticeListActivity list = Robolectric.buildActivity(
                com.alsatia.toefl.ui.PracticeListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The name matches as a case-insensitive substring. The click goes to the third ancestor
        // of the first match, and unlike PracticeListTest.open, the list's intent is not checked.
        java.util.ArrayList<View> rows = new java.util.ArrayList<>();
        waitUntil(() -> {
            list.findViewById(R.id.recycler_view).findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        });
        ((View) rows.get(0).getParent().getParent().getParent()).performClick();
        return list;
    }

    /** GETs a URL of the replacement server as the logged-in user. */
    protected static String authedGet(String path) {
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(System.getProperty("toefl.server") + path).openConnection();
            // The token comes from AccountManger for the current Application. The body is read as
            // UTF-8.
            conn.setRequestProperty("Authorization", "Bearer " + AccountManger.getInstance().getAccessToken(RuntimeEnvironment.getApplication()));
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs JSON to the replacement server as the logged-in user, as a try would. */
    protected static String authedPost(String path, String json) {
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL(System.getProperty("toefl.server") + path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Authorization", "Bearer " + AccountManger.getInstance().getAccessToken(RuntimeEnvironment.getApplication()));
            // Reading the response stream completes the exchange and returns its body as UTF-8.
            conn.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static byte[] serverGetBytes(String path) {
        try (InputStream in = new URL(System.getProperty("toefl.server") + path).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String smsCode(String phone) {
        // A response without a code field makes get return null, so getAsString throws.
        return JsonParser.parseString(serverGet("/sms/last?phone=" + phone)).getAsJsonObject().get("code").getAsString();
    }
}
