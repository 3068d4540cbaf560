/*
 * Starts the app's first screens under Robolectric with nobody logged in and inspects the guide
 * pager and the activities it launches. Pages are told apart by their title text. Started
 * activities are read from the Robolectric shadow, which hands out each started intent once.
 */
package com.alsatia.toefl;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alsatia.account.ui.AccountActivity;
import com.alsatia.toefl.ui.SplashActivity;
import com.alsatia.toefl.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndGuideTest extends ServerTest {

    @Test
    public void launcherShowsTheFourPageGuideWhenNoOneIsLoggedIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        waitUntil(() -> splash.findViewById(R.id.title) != null);
        assertEquals("真题练习", ((TextView) splash.findViewById(R.id.title)).getText().toString());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void lastGuidePageOpensLoginAndRegister() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = splash.findViewById(R.id.guide_pager);
        // Jumps without animation to the last of the four pages; the pager also keeps a
        // neighbouring page built, which the wait below relies on.
        pager.setCurrentItem(3, false);
        waitUntil(() -> pager.getChildCount() > 1);
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.title);
            // Pages are matched by the fourth guide title because the order of the pager's
            // children need not follow page order.
            if (title.getText().toString().equals(splash.getString(R.string.guide_4_title))) {
                last = pager.getChildAt(i);
            } else {
                // Every page except the last must keep the login buttons hidden.
                assertEquals(View.GONE, pager.getChildAt(i).findViewById(R.id.login_layout).getVisibility());
            }
        }
        assertEquals(View.VISIBLE, last.findViewById(R.id.login_layout).getVisibility());

        last.findViewById(R.id.login).performClick();
        // getNextStartedActivity removes the intent it returns, so the register check below reads
        // its own intent and not this one.
        Intent login = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), login.getComponent().getClassName());
        // The default is the opposite of the expected value, so a missing extra fails the
        // assertion instead of passing it.
        assertFalse(login.getBooleanExtra(AccountActivity.EXTRA_REGISTER, true));

        last.findViewById(R.id.register).performClick();
        Intent register = shadowOf(splash).getNextStartedActivity();
        assertTrue(register.getBooleanExtra(AccountActivity.EXTRA_REGISTER, false));
    }

    @Test
    public void weChatCallbackActivityStarts() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The callback activity is finishing right after setup, so the test only needs it to start
        // without throwing.
        assertTrue(activity.isFinishing());
    }
}
