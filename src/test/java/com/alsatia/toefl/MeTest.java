/*
 * Exercises the personal tab and the screens it opens: profile avatar and nickname, exam plan,
 * settings with cache clearing and logout, and the update check. meTab logs in, opens home,
 * switches to the tab and waits for the name. follow turns the intent an activity last started
 * into the next built activity, after checking its class. Changes made on a child screen are read
 * back by pausing and resuming the last launched activity through refreshMeTab, and by querying
 * the server.
 */
package com.alsatia.toefl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.cache.DiskCacheManager;
import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.SplashActivity;
import com.alsatia.toefl.ui.personal.EditNicknameActivity;
import com.alsatia.toefl.ui.personal.PersonalHomeFragment;
import com.alsatia.toefl.ui.personal.ExamPlanActivity;
import com.alsatia.toefl.ui.personal.SetTheActivity;
import com.alsatia.toefl.ui.personal.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeTest extends ServerTest {
    private HomeActivity home;

    private View meTab(String phone, String password) {
        login(phone, password);
        home = launchFrom(HomeActivity.class);
        BottomNavigationView nav = home.findViewById(R.id.main_bottom_navigation_view);
        nav.setSelectedItemId(R.id.tab_self);
        waitUntil(() -> home.findViewById(R.id.tv_name) != null && home.findViewById(R.id.tv_name).isShown());
        // Returns the root view of the tab's layout, reached through the countdown-and-score row.
        return home.findViewById(R.id.ll_conuntdown_score).getRootView();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void refreshMeTab() {
        // Pausing and resuming the host lets the tab load its data again, so edits made on child
        // screens reach the views.
        lastLaunched.pause().resume();
        waitUntil(() -> true);
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once; setup() creates, starts and resumes the activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void meTabShowsNameDaysToTheExamAndTargetScore() {
        meTab("13800000001", "secret123");
        assertEquals("toefler", text(R.id.tv_name));
        assertEquals("90+", text(R.id.tv_target_score));
        assertTrue(text(R.id.tv_countdown), text(R.id.tv_countdown).matches("\\d+天"));
        RecyclerView menu = home.findViewById(R.id.rv_context);
        // The menu has two entries: index 0 opens settings and index 1 runs the update check.
        assertEquals(2, menu.getAdapter().getItemCount());
        assertEquals("设置", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void countdownShowsDaysLeftTheDayItselfTheDatePassedAndNoExam() {
        meTab("13800000001", "secret123");
        PersonalHomeFragment me = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalHomeFragment) {
                me = (PersonalHomeFragment) f;
            }
        }
        // formatExamCountdown takes epoch seconds as an int.
        int now = (int) (System.currentTimeMillis() / 1000);
        // Partial days count up: just under three days gives "3天" and one minute ahead gives "1天".
        // One minute past is the day itself, two days past counts as passed, and 0 means no exam
        // date.
        assertEquals("3天", me.formatExamCountdown(now + 3 * 86400 - 60));
        assertEquals("1天", me.formatExamCountdown(now + 60));
        assertEquals("当天", me.formatExamCountdown(now - 60));
        assertEquals("报考时间已过", me.formatExamCountdown(now - 2 * 86400));
        assertEquals("未报考", me.formatExamCountdown(0));
    }

    @Test
    public void aFailedUploadSaysSo() {
        meTab("13800000007", "plan0007");
        home.findViewById(R.id.iv_avatar).performClick();
        UserInfoActivity profile = follow(home, UserInfoActivity.class);
        profile.findViewById(R.id.user_acater).performClick();
        // Gallery, then crop: the picked image's result leads to a crop request whose output file
        // is deleted before the crop result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_picture).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/2")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        new File(((Uri) crop.getParcelableExtra("output")).getPath()).delete();
        // The crop app wrote nothing: there is no picture to send.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView().findViewById(R.id.content) != null);
        assertEquals("头像保存失败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
        // With nothing uploaded, the stored avatar stays the empty string.
        assertEquals("", AccountManger.getInstance().getUserAvatar(profile));
    }

    @Test
    public void profileChangesTheAvatarFromTheGalleryAndTheNickname() throws Exception {
        meTab("13800000008", "draw0008");
        home.findViewById(R.id.iv_avatar).performClick();
        UserInfoActivity profile = follow(home, UserInfoActivity.class);
        waitUntil(() -> true);
        profile.findViewById(R.id.user_acater).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.select_picture).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop app writes the picture where it was asked to.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // A 4×4 PNG is written to the crop output so the upload has a real picture to send.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The avatar setting changes once the upload returns a URL under /files/avatars/; 3 s of
        // main-looper time then passes before the latest toast is read.
        waitUntil(() -> AccountManger.getInstance().getUserAvatar(profile).contains("/files/avatars/"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("头像保存成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString());
        String avatar = AccountManger.getInstance().getUserAvatar(profile);
        // The URL's host is stripped so the base class can fetch the stored file from the server;
        // it must not be empty.
        assertTrue(serverGetBytes(avatar.replace("https://api.example", "")).length > 0);

        profile.findViewById(R.id.user_name).performClick();
        EditNicknameActivity edit = follow(profile, EditNicknameActivity.class);
        // The nickname editor opens prefilled with the current name.
        assertEquals("artist", ((EditText) edit.findViewById(R.id.et_nickname)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("小明");
        edit.findViewById(R.id.save).performClick();
        waitUntil(edit::isFinishing);
        refreshMeTab();
        assertEquals("小明", text(R.id.tv_name));
        assertTrue(authedGet("/account/userInfo").contains("小明"));
    }

    @Test
    public void theCameraIsAskedForAPicture() {
        meTab("13800000007", "plan0007");
        home.findViewById(R.id.iv_avatar).performClick();
        ActivityController<UserInfoActivity> screen =
                Robolectric.buildActivity(UserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        UserInfoActivity profile = screen.get();
        profile.findViewById(R.id.user_acater).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The screen is rebuilt while the camera is in front; its photo still goes to the crop.
        screen.recreate();
        // The result goes to the rebuilt instance with null data, and it must still start the
        // crop, so whatever the screen needs for the crop must survive the rebuild.
        shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void examPlanChangesTargetScoreAndDate() {
        meTab("13800000007", "plan0007");
        // This account has no exam date, so the countdown shows the no-exam text first.
        assertEquals("未报考", text(R.id.tv_countdown));
        home.findViewById(R.id.ll_conuntdown_score).performClick();
        ExamPlanActivity plan = follow(home, ExamPlanActivity.class);
        plan.findViewById(R.id.scores).performClick();
        ((NumberPicker) plan.findViewById(R.id.options1)).setValue(3);
        // Picker value 3 is saved as targetScore 3 and shown as "80+".
        plan.findViewById(R.id.pickview_ok).performClick();
        plan.findViewById(R.id.date).performClick();
        DatePicker date = plan.findViewById(R.id.timepicker);
        // The exam date moves one year ahead, so the countdown is 365 or 366 days depending on
        // leap days.
        date.updateDate(date.getYear() + 1, date.getMonth(), date.getDayOfMonth());
        plan.findViewById(R.id.score_pickview_ok).performClick();
        plan.findViewById(R.id.save).performClick();
        waitUntil(plan::isFinishing);
        refreshMeTab();
        assertEquals("80+", text(R.id.tv_target_score));
        assertTrue(text(R.id.tv_countdown), text(R.id.tv_countdown).matches("36[56]天"));
        assertTrue(authedGet("/examPlanInfo/findExamPlanInfo").contains("\"targetScore\":3"));
    }

    @Test
    public void settingsClearTheAudioCacheAndLogOutToTheLauncher() throws Exception {
        meTab("13800000001", "secret123");
        RecyclerView menu = home.findViewById(R.id.rv_context);
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "file/q1.mp3");
        File external = RuntimeEnvironment.getApplication().getExternalCacheDir();
        // The file is written to the "file" folder under the external cache directory when storage
        // is mounted, and under the internal one otherwise. The manager is obtained first, and
        // FileOutputStream fails if that folder is missing.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            cached = new File(external, "file/q1.mp3");
        }
        DiskCacheManager.getInstance(home);
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        menu.getChildAt(0).performClick();
        SetTheActivity settings = follow(home, SetTheActivity.class);
        // The 2048 bytes are shown in decimal units: 2048 / 1000 = 2.048, rounded to "2.05 kB".
        assertEquals("2.05 kB", ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString());
        settings.findViewById(R.id.clear_cache).performClick();
        assertEquals("0 B", ((TextView) settings.findViewById(R.id.tv_cache_size)).getText().toString());
        assertFalse(cached.exists());

        settings.findViewById(R.id.logout).performClick();
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Logout starts the launcher with FLAG_ACTIVITY_CLEAR_TASK and ends the login; logging in
        // again and reaching home shows that a new session still works.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(AccountManger.getInstance().isLogin(home));
        login("13800000001", "secret123");
        launchFrom(HomeActivity.class);
    }

    @Test
    public void theUpdateCheckRunsFromTheMeTab() {
        meTab("13800000001", "secret123");
        // Clearing earlier dialogs keeps a dialog left from before the click from satisfying the
        // wait.
        ShadowDialog.reset();
        RecyclerView menu = home.findViewById(R.id.rv_context);
        menu.getChildAt(1).performClick();
        // The "checking" toast stays a second at least before the answer shows.
        waitUntil(() -> {
            // Each check advances 100 ms, so the one-second minimum for the toast passes within
            // the wait.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复问题，提升体验", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
    }
}
