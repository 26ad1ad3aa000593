/*
 * Tests the two password screens. After the login password is changed through the gateway, only
 * the new password logs in. The cancel password is checked on the device and saved in the
 * backOrder preferences.
 */
package net.rentelix.com.zhidasheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

    @Test
    public void changedLoginPasswordIsTheOnlyOneThatLogsIn() throws Exception {
        Activity screen = click(home(), R.id.login_pwd);
        gateway.stop(); // the change gets no reply
        changePassword(screen, "123456", "888888", "888888");
        // Waiting for the progress dialog to close ensures the unanswered request has ended before
        // the gateway restarts.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        gateway.start();
        // 000000 is not the password used to log in, so the change is refused with a toast.
        changePassword(screen, "000000", "888888", "888888");
        assertEquals("原密码输入有误", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "123456", "888888", "888888");
        assertTrue(next(screen) instanceof LoginActivity);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());

        submitLogin("admin", "123456");
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(next(submitLogin("admin", "888888")) instanceof FistpageActivity);
    }

    @Test
    public void cancelPasswordChangesOnlyWithTheOldOneAndTwoEqualNewOnes() {
        Activity screen = click(home(), R.id.back_pwd);
        changePassword(screen, "111111", "654321", "654321");
        assertEquals("原密码输入有误", ShadowToast.getTextOfLatestToast());
        changePassword(screen, "123123", "654321", "654322");
        assertEquals("两次密码输入不同", ShadowToast.getTextOfLatestToast());
        // With mismatched new passwords nothing is written. The saved value, or the 123123 default
        // when none is saved, is still 123123.
        assertEquals("123123", prefs("backOrder").getString("back", "123123"));
        changePassword(screen, "123123", "654321", "654321");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", prefs("backOrder").getString("back", ""));
        // A successful change returns to the home screen.
        assertTrue(next(screen) instanceof FistpageActivity);
    }
}
