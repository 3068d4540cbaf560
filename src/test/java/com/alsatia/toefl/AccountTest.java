/*
 * Drives the account screens under Robolectric against the test server that ServerTest provides.
 * The tests cover password and SMS login, registration with a matching password and the agreement
 * page, and password reset. They also check that closing a screen before its reply arrives causes
 * no crash, and that expired or lost tokens are handled. Verification codes are read back from the
 * server's record of the last SMS for each phone. Success is judged by the activity finishing and
 * by what AccountManger and AccountSharedPreference then hold.
 */
package com.alsatia.toefl;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alsatia.account.AccountManger;
import com.alsatia.account.file.AccountSharedPreference;
import com.alsatia.account.httpreq.AccessTokenVerifyer;
import com.alsatia.account.ui.AccountActivity;
import com.alsatia.account.ui.AccountWebActivity;
import com.alsatia.account.ui.ResetPasswordActivity;
import com.alsatia.net.HttpHeaders;
import com.alsatia.net.HttpTaskUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends ServerTest {

    /**
     * setup takes the activity through create, start and resume. The register flag selects the
     * registration flow instead of login.
     */
    private static AccountActivity open(boolean register) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class)
                .putExtra(AccountActivity.EXTRA_REGISTER, register);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        waitUntil(() -> true);
        return activity;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in through the account tab; returns the screen. */
    private static AccountActivity loginByPassword(String account, String password) {
        AccountActivity activity = open(false);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.account_login_account, account);
        type(root, R.id.account_login_password, password);
        root.findViewById(R.id.account_login_btn).performClick();
        // The wait ends on either success, when the screen finishes, or on the error prompt, so
        // callers check isFinishing to tell which happened.
        waitUntil(() -> activity.isFinishing() || root.findViewById(R.id.account_login_prompt).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void passwordLoginNeedsBothFieldsShowsTheServerMessageAndStoresTheTokens() {
        AccountActivity activity = open(false);
        View root = activity.getWindow().getDecorView();
        View button = root.findViewById(R.id.account_login_btn);
        type(root, R.id.account_login_account, "13800000001");
        // With only the account typed the button stays disabled. It is enabled once the password
        // is also typed.
        assertFalse(button.isEnabled());
        type(root, R.id.account_login_password, "wrong");
        assertTrue(button.isEnabled());
        button.performClick();
        waitUntil(() -> root.findViewById(R.id.account_login_prompt).getVisibility() == View.VISIBLE);
        // A wrong password shows the server's message in the prompt and leaves the user logged
        // out.
        assertEquals("账号或密码错误", text(root, R.id.account_login_prompt));
        assertFalse(AccountManger.getInstance().isLogin(activity));

        // The same screen is retried with the right password. Success finishes it and stores the
        // user id and a refresh token.
        type(root, R.id.account_login_password, "secret123");
        button.performClick();
        waitUntil(activity::isFinishing);
        assertTrue(AccountManger.getInstance().isLogin(activity));
        assertEquals("u1001", AccountSharedPreference.getString(activity, "user_id", ""));
        assertFalse(AccountSharedPreference.getString(activity, "refresh_token", "").isEmpty());
    }

    @Test
    public void smsLoginCountsDownAndMarksAWrongCode() {
        AccountActivity activity = open(false);
        View root = activity.getWindow().getDecorView();
        ((ViewPager) root.findViewById(R.id.login_content)).setCurrentItem(1, false);
        waitUntil(() -> root.findViewById(R.id.account_login_message_account) != null);
        type(root, R.id.account_login_message_account, "13800000001");
        TextView getCode = root.findViewById(R.id.account_login_get_validate_code);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The code button is disabled right after the click and then shows a countdown whose text
        // ends in the resend suffix.
        assertFalse(getCode.isEnabled());
        waitUntil(() -> getCode.getText().toString().endsWith("秒后重发"));
        // The server keeps the last code sent to each phone. The test waits until one is recorded
        // and then reads it.
        waitUntil(() -> serverGet("/sms/last?phone=13800000001").contains("\"code\":\""));
        String code = smsCode("13800000001");

        // Picks a code sure to differ from the real one: 111111 when the real code is 000000, and
        // 000000 otherwise.
        type(root, R.id.account_login_message_validate_code, code.equals("000000") ? "111111" : "000000");
        root.findViewById(R.id.account_login_message_btn).performClick();
        waitUntil(() -> root.findViewById(R.id.account_login_message_prompt).getVisibility() == View.VISIBLE);
        assertEquals("验证码错误", text(root, R.id.account_login_message_prompt));
        // Besides the prompt, a wrong code turns the code field's text red.
        assertEquals(Color.parseColor("#E04B4B"),
                ((TextView) root.findViewById(R.id.account_login_message_validate_code)).getCurrentTextColor());

        // Typing the real code into the same field then logs in and finishes the screen.
        type(root, R.id.account_login_message_validate_code, code);
        root.findViewById(R.id.account_login_message_btn).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(AccountManger.getInstance().isLogin(activity));
    }

    @Test
    public void registerSetsAMatchingPasswordAndShowsTheAgreement() {
        AccountActivity activity = open(true);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.account_register_message_account, "13900000005");
        root.findViewById(R.id.account_register_get_validate_code).performClick();
        waitUntil(() -> serverGet("/sms/last?phone=13900000005").contains("\"code\":\""));
        type(root, R.id.account_register_message_validate_code, smsCode("13900000005"));
        root.findViewById(R.id.account_register_message_btn).performClick();
        // After the code is verified, the set-password page appears in the same screen.
        waitUntil(() -> root.findViewById(R.id.account_set_password_1) != null);

        // The agreement link starts AccountWebActivity. The test builds that activity from the
        // captured intent and checks its title and the agreement URL, which is built from the
        // toefl.server property.
        root.findViewById(R.id.account_set_password_protocol_tv).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountWebActivity.class.getName(), web.getComponent().getClassName());
        AccountWebActivity page = Robolectric.buildActivity(AccountWebActivity.class, web).setup().get();
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.account_title_layout_title)).getText().toString());
        assertEquals(System.getProperty("toefl.server") + "/Protocol/UserAgreement?lb_platform=app",
                shadowOf((WebView) page.findViewById(R.id.account_web_view)).getLastLoadedUrl());

        type(root, R.id.account_set_password_1, "newpass1");
        type(root, R.id.account_set_password_2, "newpass2");
        root.findViewById(R.id.account_set_password_btn).performClick();
        // Mismatched passwords show the prompt right after the click, with no wait.
        assertEquals(View.VISIBLE, root.findViewById(R.id.account_set_password_prompt).getVisibility());
        type(root, R.id.account_set_password_2, "newpass1");
        root.findViewById(R.id.account_set_password_btn).performClick();
        // Success returns the screen to the login tabs, and the new password then logs in.
        waitUntil(() -> root.findViewById(R.id.login_tablayout) != null);

        assertTrue(loginByPassword("13900000005", "newpass1").isFinishing());
    }

    @Test
    public void findPasswordSetsANewPassword() {
        // Reset runs the same code-then-password steps as registration, on the same view ids.
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        type(root, R.id.account_register_message_account, "13800000002");
        root.findViewById(R.id.account_register_get_validate_code).performClick();
        waitUntil(() -> serverGet("/sms/last?phone=13800000002").contains("\"code\":\""));
        type(root, R.id.account_register_message_validate_code, smsCode("13800000002"));
        root.findViewById(R.id.account_register_message_btn).performClick();
        waitUntil(() -> root.findViewById(R.id.account_set_password_1) != null);
        type(root, R.id.account_set_password_1, "fresh123");
        type(root, R.id.account_set_password_2, "fresh123");
        root.findViewById(R.id.account_set_password_btn).performClick();
        waitUntil(activity::isFinishing);
        // The success message is read from the text view of the custom toast's layout.
        assertEquals("密码重置成功", ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_costomer_view_tv)).getText().toString());

        assertTrue(loginByPassword("13800000002", "fresh123").isFinishing());
    }

    @Test
    public void leavingAnAccountScreenBeforeItsReplyCrashesNothing() {
        // Register: the code request for a number that is taken fails after the screen is gone.
        ActivityController<AccountActivity> register = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra(AccountActivity.EXTRA_REGISTER, true)).setup();
        View root = register.get().getWindow().getDecorView();
        type(root, R.id.account_register_message_account, "13800000001");
        root.findViewById(R.id.account_register_get_validate_code).performClick();
        // The screen is destroyed before the code request returns, and settle lets the late reply
        // arrive. The test passes if nothing throws.
        register.pause().stop().destroy();
        settle();

        // Register and reset: the new password's reply comes after the screen is gone.
        register = Robolectric.buildActivity(AccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra(AccountActivity.EXTRA_REGISTER, true)).setup();
        ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        // The same steps run on both screens. Each uses its own phone, so each reads its own code.
        for (ActivityController<?> screen : new ActivityController<?>[]{register, reset}) {
            View page = screen.get().getWindow().getDecorView();
            String phone = screen == register ? "13900000007" : "13800000004";
            type(page, R.id.account_register_message_account, phone);
            page.findViewById(R.id.account_register_get_validate_code).performClick();
            waitUntil(() -> serverGet("/sms/last?phone=" + phone).contains("\"code\":\""));
            type(page, R.id.account_register_message_validate_code, smsCode(phone));
            page.findViewById(R.id.account_register_message_btn).performClick();
            waitUntil(() -> page.findViewById(R.id.account_set_password_1) != null);
            type(page, R.id.account_set_password_1, "fresh123");
            type(page, R.id.account_set_password_2, "fresh123");
            page.findViewById(R.id.account_set_password_btn).performClick();
            // Destroyed right after the password is submitted, so the reply arrives with no screen
            // to update.
            screen.pause().stop().destroy();
            settle();
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestRetriedAndALostSessionOpensLogin() {
        // Logging in first gives the app tokens for the server to expire.
        assertTrue(loginByPassword("13800000001", "secret123").isFinishing());
        String oldToken = AccountSharedPreference.getString(RuntimeEnvironment.getApplication(), "access_token", "");
        serverGet("/test/expireTokens");
        String[] result = new String[1];
        AccessTokenVerifyer<String> callback = new AccessTokenVerifyer<String>() {
            @Override
            public void onSuccess(String response) {
                result[0] = response;
            }

            @Override
            public void onError(String errorMsg) {
                result[0] = errorMsg;
            }
        };
        // An unknown URL is used so that the only thing checked is whether the request passes the
        // token check. The result holds whichever callback fires.
        HttpTaskUtil.getTask().reqHttpGet("https://api.example/unknown", null, callback, String.class);
        // The retried request passes the token check and reaches the (absent) page.
        waitUntil(() -> result[0] != null);
        assertTrue(result[0], result[0].contains("\"code\":404"));
        // A changed stored token shows that the refresh happened before the retry.
        assertNotEquals(oldToken, AccountSharedPreference.getString(RuntimeEnvironment.getApplication(), "access_token", ""));

        // With the access token removed from the headers, the request cannot be refreshed. The app
        // opens the login screen instead and calls neither callback.
        HttpHeaders.addAccessToken(null);
        result[0] = null;
        HttpTaskUtil.getTask().reqHttpGet("https://api.example/unknown", null, callback, String.class);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        // The callback has not fired: the request waits for the login instead of failing.
        assertEquals(null, result[0]);
        // Logging in again sends the waiting request once more.
        loginByPassword("13800000001", "secret123");
        waitUntil(() -> result[0] != null);
        assertTrue(result[0], result[0].contains("\"code\":404"));
    }
}
