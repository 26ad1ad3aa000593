package net.rentelix.com.zhidasheng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import gateway.GatewayStub;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs the app's screens against a fresh gateway stand-in and drives them as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GatewayStub gateway;

    @Before
    public void startGateway() throws Exception {
        // Tasks run side by side, so the QR screen's ten-second poll holds up no other task.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        gateway = new GatewayStub();
        gateway.start();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Types the login name and password into the launcher and clicks 登录. */
    protected static Activity submitLogin(String loginName, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, loginName);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in as the stand-in's default operator and returns the home screen. */
    protected static Activity home() {
        return next(submitLogin("admin", "123456"));
    }

    /** Fills a password screen (login or cancel password) and clicks 确定. */
    protected static void changePassword(Activity screen, String old, String first, String second) {
        type(screen, R.id.oldpwd, old);
        type(screen, R.id.newpwd, first);
        type(screen, R.id.twonewpwd, second);
        screen.findViewById(R.id.update).performClick();
    }

    /** Types the amount on the cashier screen and picks the wallet (0 支付宝, 1 微信, 2 百度钱包). */
    private static void enterAmount(Activity cashier, String amount, int wallet) {
        type(cashier, R.id.money, amount);
        ((Spinner) cashier.findViewById(R.id.wallet)).setSelection(wallet);
    }

    /** Charges the amount to the customer's payment code on the cashier screen; returns the result screen. */
    protected static Activity charge(Activity cashier, String amount, int wallet, String authCode) {
        enterAmount(cashier, amount, wallet);
        type(cashier, R.id.auth_code, authCode);
        return click(cashier, R.id.scan);
    }

    /** Opens the QR screen from the cashier screen and waits for its code. */
    protected static Activity showQrCode(Activity cashier, String amount, int wallet) {
        enterAmount(cashier, amount, wallet);
        Activity qr = click(cashier, R.id.qrcode);
        waitUntil(() -> !prefs("QrcodeInfo").getString("qrcode", "").isEmpty());
        return qr;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /** Clicks the view and returns the screen it opens. */
    protected static Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next(activity);
    }

    /** Waits for the activity to start another screen and creates that screen. */
    protected static Activity next(Activity activity) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> screen = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets background tasks finish and the main thread handle their results until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
