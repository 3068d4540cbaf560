/*
 * Checks the home screen against a live server: tests log in through the base class, launch
 * HomeActivity, wait for asynchronous responses with waitUntil or settle, and then assert on
 * views. They cover routing after login, the study figures and their cached copy, banner clicks,
 * the bottom tabs and the update check. Tests that must not see the update dialog call noUpdate
 * first. Results the app writes back are checked afterwards through shared preferences or a server
 * query.
 */
package com.alsatia.toefl;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.net.HttpHeaders;
import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.NavViewPager;
import com.alsatia.toefl.ui.WebShellActivity;
import com.alsatia.toefl.ui.guide.UserInfoCollectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTest {

    /**
     * Casts the found view to TextView without checking it, so an id that belongs to another view
     * type throws ClassCastException.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Sets this app's version code to 2 in Robolectric's package manager so the update check
     * treats the build as current; the test that wants the dialog skips this call.
     */
    private static void noUpdate() {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionCode = 2;
    }

    @Test
    public void launcherRoutesByStudyPlan() {
        // Routing depends on the account: the first login is expected to land on the user-info
        // collection screen, and the second, whose account has a study plan, on home.
        login("13800000003", "fresh001");
        launchFrom(UserInfoCollectionActivity.class);
        login("13800000001", "secret123");
        assertNotNull(launchFrom(HomeActivity.class));
    }

    @Test
    public void homeTabShowsTheServersStudyDataAndCachesIt() {
        noUpdate();
        login("13800000001", "secret123");
        HomeActivity home = launchFrom(HomeActivity.class);
        // Study data arrives after launch, so the test waits for the word count before it reads
        // the other fields.
        waitUntil(() -> text(home, R.id.tv_words).startsWith("600"));
        assertEquals("600个\n词汇量", text(home, R.id.tv_words));
        assertEquals("0分钟\n学习时长", text(home, R.id.tv_time));
        assertEquals("词汇书进度：20%", text(home, R.id.tv_words_progress));
        assertEquals("每天一篇阅读，保持手感", text(home, R.id.tv_practice_tip));
        // The response is also stored as JSON under the "home_info" preference key, which is the
        // same key the cached-data test seeds.
        assertTrue(AccountSharedPreference.getString(home, "home_info", "").contains("\"wordsCount\":600"));
        // Back from a practice list the data is asked for again; home is left before it comes.
        home.findViewById(R.id.btn_practice).performClick();
        // runPaused queues the pause, stop and destroy so they all happen before the data
        // requested again on return arrives; there is no assertion, and settle only has to finish
        // without a response reaching a destroyed activity.
        shadowOf(android.os.Looper.getMainLooper()).runPaused(() -> lastLaunched.pause().resume().pause().stop().destroy());
        settle();
    }

    @Test
    public void cachedDataShowsFirstCappedAt9999WhenTheServerFails() {
        noUpdate();
        // A session the server no longer knows: its requests fail.
        HttpHeaders.addAccessToken("unknown");
        // The seeded figures exceed the display caps: 12345 practices and 10000 words both show as
        // 9999, and a studyTime of 4000000 shows as 999 hours.
        AccountSharedPreference.saveString(RuntimeEnvironment.getApplication(), "home_info",
                "{\"hasStudyData\":1,\"studyTime\":4000000,\"practiceCount\":12345,\"wordsCount\":10000,\"practiceTip\":\"cached\"}");
        // Built directly, with no login, so the home screen starts with the cached figures and its
        // requests fail.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        assertEquals("cached", text(home, R.id.tv_practice_tip));
        assertEquals("9999套\n练习套数", text(home, R.id.tv_questions));
        assertEquals("9999个\n词汇量", text(home, R.id.tv_words));
        assertEquals("999小时\n学习时长", text(home, R.id.tv_time));
    }

    @Test
    public void bannerOpensTheActivityAndRecordsTheClick() {
        noUpdate();
        login("13800000001", "secret123");
        HomeActivity home = launchFrom(HomeActivity.class);
        ViewGroup pager = home.findViewById(R.id.vp);
        // Banner pages are found by tag, and the loop keeps the last child tagged 1; if none
        // matches, page stays null and the next line throws.
        waitUntil(() -> pager.getChildCount() > 1);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(pager.getChildAt(i).getTag())) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("暑期冲刺营", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebShellActivity.class.getName(), web.getComponent().getClassName());
        // The banner's URL still carries the example host, and EXTRA_ADD_TOKEN asks the shell to
        // attach the session token.
        assertEquals("https://api.example/pages/activity", web.getStringExtra(WebShellActivity.EXTRA_URL));
        assertTrue(web.getBooleanExtra(WebShellActivity.EXTRA_ADD_TOKEN, false));
        WebShellActivity shell = Robolectric.buildActivity(WebShellActivity.class, web).setup().get();
        assertEquals("活动", ((TextView) shell.findViewById(R.id.tv_title)).getText().toString());
        // The shell loads the page under the host given by the toefl.server property, keeping only
        // the path /pages/activity.
        assertEquals(System.getProperty("toefl.server") + "/pages/activity",
                shadowOf((WebView) shell.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The click is recorded on the server asynchronously, so the test polls the click actions
        // until ea1 appears.
        waitUntil(() -> authedGet("/enrollActivities/findClickActions").contains("\"enrollActivityID\":\"ea1\""));
    }

    @Test
    public void bottomNavigationSwitchesTabsAndBackReturnsHome() {
        noUpdate();
        login("13800000001", "secret123");
        HomeActivity home = launchFrom(HomeActivity.class);
        NavViewPager pager = home.findViewById(R.id.viewpager);
        BottomNavigationView nav = home.findViewById(R.id.main_bottom_navigation_view);
        // This account shows four tabs; selecting the curriculum tab moves the pager to index 2,
        // whose web view loads /pages/course once it has been created.
        assertEquals(4, nav.getMenu().size());
        nav.setSelectedItemId(R.id.tab_curriculum);
        assertEquals(2, pager.getCurrentItem());
        waitUntil(() -> home.findViewById(R.id.web_view) != null);
        assertEquals(System.getProperty("toefl.server") + "/pages/course",
                shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadedUrl());
        nav.setSelectedItemId(R.id.tab_news);
        assertEquals(1, pager.getCurrentItem());
        // Back on a tab other than home returns the pager to index 0 instead of finishing the
        // activity.
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
    }

    @Test
    public void courseTabIsAbsentWithoutShowCourse() {
        noUpdate();
        login("13800000007", "plan0007");
        HomeActivity home = launchFrom(HomeActivity.class);
        BottomNavigationView nav = home.findViewById(R.id.main_bottom_navigation_view);
        // For this account the menu has three items and no curriculum tab.
        assertEquals(3, nav.getMenu().size());
        assertNull(nav.getMenu().findItem(R.id.tab_curriculum));
    }

    @Test
    public void updateCheckOffersTheNewVersionDownloadsItAndHandsItToTheInstaller() {
        login("13800000001", "secret123");
        HomeActivity home = launchFrom(HomeActivity.class);
        // Without noUpdate the update dialog is expected, offering v1.1.0.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("TOEFL v1.1.0", ((TextView) dialog.findViewById(R.id.version_name)).getText().toString());
        dialog.findViewById(R.id.update).performClick();
        // The download runs in the background; the test waits until the application starts an
        // ACTION_VIEW intent, which must carry the package-archive MIME type.
        waitUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void noUpdateIsOfferedWhenTheVersionIsCurrent() {
        noUpdate();
        login("13800000001", "secret123");
        launchFrom(HomeActivity.class);
        // settle lets the check complete, so a null latest dialog means none was shown, not that
        // none was shown yet.
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
