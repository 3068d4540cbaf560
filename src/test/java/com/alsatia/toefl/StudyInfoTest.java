/*
 * Walks a user with no study plan through the study-information steps and checks what the server
 * saved. Each step is the fragment in the content container. step looks up a view in that
 * fragment, click requires the view to be enabled before tapping it, and pickOption answers the
 * wheel picker a step opens. start logs in, launches the collecting activity and passes the first
 * two steps, so every test begins on the step with the yes and no answers. Tests read the answers
 * from the activity's ToeflUserInfo, and from the server's exam plan once home has been started.
 */
package com.alsatia.toefl;

import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.alsatia.net.HttpHeaders;
import com.alsatia.toefl.model.ToeflUserInfo;
import com.alsatia.toefl.ui.HomeActivity;
import com.alsatia.toefl.ui.guide.ExamPlanFragment;
import com.alsatia.toefl.ui.guide.UserInfoCollectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudyInfoTest extends ServerTest {
    /**
     * Set by start; every helper reads its views through this activity.
     */
    private UserInfoCollectionActivity activity;

    /** A view of the step on screen. */
    private View step(int id) {
        // The condition is already true, so the call only gives the inherited wait a chance to run
        // pending work before the current step's fragment is read.
        waitUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(id);
    }

    private void click(int id) {
        View view = step(id);
        // performClick runs listeners even on a disabled view, so this check is what makes a tap
        // on a disabled button fail the test.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Turns the open picker's wheel to the index and presses its OK. */
    private void pickOption(int index) {
        waitUntil(() -> activity.findViewById(R.id.options1) != null && activity.findViewById(R.id.options1).isShown());
        ((NumberPicker) activity.findViewById(R.id.options1)).setValue(index);
        activity.findViewById(R.id.pickview_ok).performClick();
    }

    /** Logs in a user with no study plan and answers the first two steps. */
    private void start(String phone) {
        login(phone, "fresh001");
        activity = launchFrom(UserInfoCollectionActivity.class);
        click(R.id.submit);
        // After the first tap the next step opens with its submit disabled until a choice is made.
        assertFalse(step(R.id.submit).isEnabled());
        click(R.id.student_university);
        click(R.id.submit);
    }

    @Test
    public void stepsSaveTheRegisteredPlanAndGoHome() {
        start("13800000004");
        click(R.id.yes);
        pickOption(2);
        ToeflUserInfo info = activity.getToeflUserInfo();
        // Identity 1 comes from the student_university choice made in start, and taken exam 1
        // comes from the yes tap.
        assertEquals(1, info.getIdentity());
        assertEquals(1, info.getTakenExam());
        click(R.id.submit);
        assertTrue(step(R.id.submit) != null && activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ExamPlanFragment);
        click(R.id.has_sign_up);
        pickOption(1);
        // Confirming the target score opens a second picker, and its OK sets the exam date that is
        // checked as positive below.
        waitUntil(() -> activity.findViewById(R.id.score_pickview_ok) != null && activity.findViewById(R.id.score_pickview_ok).isShown());
        activity.findViewById(R.id.score_pickview_ok).performClick();
        assertTrue(info.getExamDate() > 0);
        click(R.id.submit);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String profile = authedGet("/examPlanInfo/findExamPlanInfo");
        // Picker index 1, chosen above, is stored as targetScore 1.
        assertTrue(profile, profile.contains("\"targetScore\":1"));
        assertTrue(profile, profile.contains("\"examDate\":" + info.getExamDate()));
    }

    @Test
    public void notTakenAndNotRegisteredSendNoScoreAndNoDate() {
        start("13800000005");
        click(R.id.no);
        // Answering no hides the history score step, so no score is sent.
        assertEquals(View.GONE, step(R.id.history_score).getVisibility());
        click(R.id.submit);
        click(R.id.has_not_sign_up);
        pickOption(4);
        assertEquals(View.GONE, step(R.id.exam_date).getVisibility());
        ToeflUserInfo info = activity.getToeflUserInfo();
        assertEquals(0, info.getTakenExam());
        // Not having registered leaves the date at 0, which the server reports as examDays -1.
        assertEquals(0, info.getExamDate());
        assertEquals(4, info.getTargetScore());
        click(R.id.submit);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(authedGet("/examPlanInfo/findExamPlanInfo").contains("\"examDays\":-1"));
    }

    @Test
    public void aFailedSubmitCanBeRetried() {
        start("13800000006");
        click(R.id.no);
        click(R.id.submit);
        click(R.id.has_not_sign_up);
        pickOption(0);
        String token = com.alsatia.account.AccountManger.getInstance().getAccessToken(activity);
        // The real token is read first so it can be put back for the retry; the server rejects the
        // unknown one, so this submit fails.
        HttpHeaders.addAccessToken("unknown");
        click(R.id.submit);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // The loading view must be gone again after the failure so the step can be submitted a
        // second time.
        assertEquals(View.GONE, step(R.id.submit_loading).getVisibility());
        HttpHeaders.addAccessToken(token);
        click(R.id.submit);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
