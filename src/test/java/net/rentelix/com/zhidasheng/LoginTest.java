/*
 * Tests the launcher screen and the home screen. A good login saves the session and opens home. A
 * wrong password toasts the gateway's message and stays on the login screen. Every control on home
 * must lead to its screen or link.
 */
package net.rentelix.com.zhidasheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTheSessionAndOpensHome() {
        Activity home = home();
        assertTrue(home instanceof FistpageActivity);
        assertEquals("100000000001", prefs("login_info").getString("mid", ""));
        // The key is a UUID with its dashes removed, which gives 32 characters.
        assertEquals(32, prefs("common_params").getString("encryptKey", "").length());
        assertEquals("123456", prefs("loginInfo").getString("pwd", ""));
    }

    @Test
    public void wrongPasswordShowsTheGatewayMessage() {
        Activity login = submitLogin("admin", "654321");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // The failure path only toasts and starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void homeLeadsToEveryScreenAndLink() {
        Activity home = home();
        assertTrue(click(home, R.id.cashier) instanceof MainActivity);
        assertTrue(click(home, R.id.login_pwd) instanceof UpdateLoginPwdActivity);
        assertTrue(click(home, R.id.back_pwd) instanceof BackActivity);
        // The links are checked only as recorded intents. Robolectric resolves no app to display
        // them.
        home.findViewById(R.id.xinyongka).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(URLInterface.XINYONGKA_URL, link.getDataString());
        home.findViewById(R.id.daikuan).performClick();
        assertEquals(URLInterface.DAIKUAN_URL, shadowOf(home).getNextStartedActivity().getDataString());
    }
}
