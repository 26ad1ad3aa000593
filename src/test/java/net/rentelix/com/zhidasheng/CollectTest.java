/*
 * Tests the two ways of collecting money from the cashier screen. A QR code paid by the customer
 * must end the long poll, and a poll that gets no reply must be followed by a query. A payment
 * code must be charged at once. A further test covers the alert for an empty amount. Each test
 * logs in afresh and drives the screens through AppTest's helpers.
 */
package net.rentelix.com.zhidasheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CollectTest extends AppTest {

    @Test
    public void qrCodePaidByTheCustomerEndsThePollAndOpensTheReceipt() throws Exception {
        Activity qr = showQrCode(click(home(), R.id.cashier), "12.5", 1);
        assertNotNull(((ImageView) qr.findViewById(R.id.image_qrcode)).getDrawable());
        SharedPreferences qrcodeInfo = prefs("QrcodeInfo");
        Thread.sleep(1000); // the poll now waits at the gateway
        long paidAt = System.currentTimeMillis();
        String paid = HttpsUtils.sendHttpsPost(qrcodeInfo.getString("qrcode", ""), "{}"); // the customer's wallet
        assertTrue(paid, paid.contains("000000"));
        waitUntil(() -> "s".equals(prefs("OrderInfo").getString("txnStatus", "")));
        // Five seconds is well under the poll's ten-second wait. Passing therefore shows that the
        // poll returned because of the payment, not because it timed out.
        assertTrue("the poll ends when the order is paid", System.currentTimeMillis() - paidAt < 5000);

        Activity receipt = click(qr, R.id.tv_query);
        assertTrue(receipt instanceof DetailEndInfoActivity);
        assertEquals("支付成功", text(receipt, R.id.tv_state));
        assertEquals(qrcodeInfo.getString("bizOrderNumber", "-"), text(receipt, R.id.tv_1));
        // The amount typed as "12.5" comes back as "12.50", because the gateway keeps two
        // decimals.
        assertEquals("12.50", text(receipt, R.id.tv_3));
        // Spinner position 1 is sent as walletType "2".
        assertEquals("2", prefs("OrderInfo").getString("walletType", ""));
    }

    @Test
    public void emptyAmountShowsTheGatewaysAlert() {
        Activity cashier = click(home(), R.id.cashier);
        // No amount was typed, so the QR request is refused and the alert shows the gateway's
        // message.
        click(cashier, R.id.qrcode);
        waitUntil(() -> "请输入正确的金额".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void pollWithoutReplyIsFollowedByAQuery() throws Exception {
        Activity qr = showQrCode(click(home(), R.id.cashier), "3", 0);
        Thread.sleep(500);
        gateway.stop(); // the waiting poll gets no reply
        // Restarting keeps the orders in memory. The query the app sends after the failed poll
        // still finds the order, and reports it as pending ("p").
        gateway.start();
        Activity receipt = next(qr);
        assertTrue(receipt instanceof DetailEndInfoActivity);
        assertEquals("p", prefs("OrderInfo").getString("txnStatus", ""));
        assertEquals(prefs("QrcodeInfo").getString("bizOrderNumber", "-"), prefs("OrderInfo").getString("bizOrderNumber", ""));
    }

    @Test
    public void paymentCodeIsChargedAtOnce() {
        Activity cashier = click(home(), R.id.cashier);
        Activity result = charge(cashier, "8.8", 2, "130012345678");
        assertTrue(result instanceof ScanInfoActivity);
        assertEquals("支付成功", text(result, R.id.tv_state));
        assertEquals("130012345678", text(result, R.id.tv_2));
        assertEquals("8.80", text(result, R.id.tv_4));
        assertEquals("演示商户", text(result, R.id.tv_5));
        // Spinner position 2 is sent as walletType "3".
        assertEquals("3", prefs("ScanInfo").getString("walletType", ""));

        // An empty payment code is refused, yet the result screen still opens and shows the
        // refusal in tv_state.
        assertEquals("请输入顾客付款码", text(charge(cashier, "8.8", 2, ""), R.id.tv_state));
    }
}
