/*
 * Tests the order query screen and the detail screen it opens. It covers the date dialogs,
 * filtering by state, wallet, date range and order number, loading a second page on scroll, the
 * detail's requery, and refund and cancel behind the cancel password. Orders are first made
 * through the cashier screen's payment-code and QR actions, so these tests also depend on the
 * charging path. The helpers stand in for the user's taps. They wait on toasts, dialogs or filled
 * fields, because every query runs on a background task.
 */
package net.rentelix.com.zhidasheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class OrdersTest extends AppTest {

    /** Picks the spinner positions (state: 处理中, 成功, 撤销; type: 支付宝, 微信, ...), queries and returns the toast. */
    private static String query(Activity deals, int state, int type) {
        ((Spinner) deals.findViewById(R.id.state)).setSelection(state);
        ((Spinner) deals.findViewById(R.id.type)).setSelection(type);
        // Idling lets any posted selection callbacks run before the query button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the last toast means the wait below ends only on the toast this query raises.
        // Otherwise an older toast would end the wait at once.
        ShadowToast.reset();
        deals.findViewById(R.id.deal_tv_query).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Charges one order by payment code and returns the order query screen that lists it. */
    private static Activity listPaidOrder(String amount, int wallet) {
        Activity cashier = click(home(), R.id.cashier);
        charge(cashier, amount, wallet, "130012");
        Activity deals = click(cashier, R.id.deal_log);
        query(deals, 1, wallet);
        return deals;
    }

    private static ListView list(Activity deals) {
        return (ListView) deals.findViewById(R.id.listview);
    }

    private static QueryBean row(Activity deals, int position) {
        return (QueryBean) list(deals).getAdapter().getItem(position);
    }

    /** Taps the list's row and returns the detail screen once its detail query has filled it. */
    private static Activity openRow(Activity deals, int position) {
        ListView list = list(deals);
        // Clicking a view returned by getView reaches only a listener set on that view, not an
        // item-click listener of the ListView.
        list.getAdapter().getView(position, null, list).performClick();
        Activity detail = next(deals);
        // tv_1 stays empty until the detail query's reply fills it.
        waitUntil(() -> text(detail, R.id.tv_1).length() > 0);
        return detail;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void setDate(Activity deals, int id, String year, String month, String day) {
        deals.findViewById(id).performClick();
        // dialog() is the latest alert, which is the date dialog just opened by the click.
        type(dialog(), R.id.et_year, year);
        type(dialog(), R.id.et_month, month);
        type(dialog(), R.id.et_day, day);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's result, a new date or a toast, reach the screen before the
        // caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(AlertDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** Clicks the detail's 退款 or 撤销 button and answers the password dialog. */
    private static AlertDialog confirm(Activity detail, int button, String password) {
        detail.findViewById(button).performClick();
        // The password field is the dialog's whole custom view, so shadowOf(ask).getView() is that
        // field.
        AlertDialog ask = dialog();
        ((EditText) shadowOf(ask).getView()).setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ask;
    }

    @Test
    public void dateDialogsRejectImpossibleDates() {
        Activity deals = click(click(home(), R.id.cashier), R.id.deal_log);
        String today = text(deals, R.id.tv_end);
        // 2024 is a leap year, so 29 February is accepted and shown as yyyyMMdd.
        setDate(deals, R.id.tv_start, "2024", "2", "29");
        assertEquals("20240229", text(deals, R.id.tv_start));
        // 2025 has no 29 February, so the end date is refused with a toast and keeps today's
        // value.
        setDate(deals, R.id.tv_end, "2025", "2", "29");
        assertEquals("输入日期有误", ShadowToast.getTextOfLatestToast());
        // A start date in the coming year lies after today and is refused with a different toast.
        // Both fields keep their earlier values.
        setDate(deals, R.id.tv_start, String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1), "1", "1");
        assertEquals("日期输入有误", ShadowToast.getTextOfLatestToast());
        assertEquals("20240229", text(deals, R.id.tv_start));
        assertEquals(today, text(deals, R.id.tv_end));
    }

    @Test
    public void listFiltersByStateWalletDateAndNumberAndPagesPastTenRows() {
        Activity cashier = click(home(), R.id.cashier);
        // Twelve orders on wallet position 0, with amounts 1 to 12, plus one on position 1, give
        // the first filter more than one page of ten.
        for (int i = 1; i <= 12; i++) {
            charge(cashier, String.valueOf(i), 0, "1300" + i);
        }
        charge(cashier, "5", 1, "130099");
        Activity deals = click(cashier, R.id.deal_log);
        // The listener is taken from the shadow so that scroll events can be fed by hand.
        // Robolectric does no real scrolling.
        AbsListView.OnScrollListener scroll = shadowOf(list(deals)).getOnScrollListener();
        scroll.onScrollStateChanged(list(deals), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL); // before any query
        query(deals, 1, 1); // a short page
        assertEquals(1, list(deals).getCount());
        assertEquals("5.00", row(deals, 0).getTotalSrcAmt());
        // Rows come newest first, so the first page holds amounts 12 down to 3.
        assertEquals("获取订单列表成功", query(deals, 1, 0));
        assertEquals(10, list(deals).getCount());
        assertEquals("12.00", row(deals, 0).getTotalSrcAmt());

        // First visible row 4 plus 6 visible rows equals the 10 rows loaded, so the idle state
        // that follows should load the next page.
        scroll.onScroll(list(deals), 4, 6, 10); // the last row is on screen
        scroll.onScrollStateChanged(list(deals), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds the remaining orders, 2 and 1, for 12 rows.
        waitUntil(() -> list(deals).getCount() == 12);
        assertEquals("1.00", row(deals, 11).getTotalSrcAmt());
        // Row 1's state is changed, and then row 1 is drawn into the view made for row 0. It must
        // still show exactly "11.00".
        row(deals, 1).setState("2");
        View recycled = list(deals).getAdapter().getView(0, null, list(deals));
        assertEquals("11.00", text(list(deals).getAdapter().getView(1, recycled, list(deals)), R.id.money));
        // No order is pending (position 0 on wallet position 1), because every payment-code charge
        // is paid at once.
        assertEquals("暂无数据", query(deals, 0, 1));

        // ScanInfo holds the last charge, which is the order on wallet position 1.
        String number = prefs("ScanInfo").getString("bizOrderNumber", "");
        ((EditText) deals.findViewById(R.id.ordernum)).setText(number);
        query(deals, 1, 1);
        assertEquals(number, row(deals, 0).getBizOrderNumber());
        // The same number under wallet position 0 matches nothing, which shows that the number and
        // the wallet filter combine.
        assertEquals("暂无数据", query(deals, 1, 0));

        ((EditText) deals.findViewById(R.id.ordernum)).setText("");
        // A range covering only 29 February 2024 holds none of the orders made today.
        setDate(deals, R.id.tv_start, "2024", "2", "29");
        setDate(deals, R.id.tv_end, "2024", "2", "29");
        assertEquals("暂无数据", query(deals, 1, 0));
        setDate(deals, R.id.tv_start, "2024", "3", "1");
        // A start date after the end date gives this message instead of a list.
        assertEquals("查询日期有误，请重新输入", query(deals, 1, 0));
    }

    @Test
    public void rowOpensTheDetailAndItsRequery() {
        Activity deals = listPaidOrder("6.6", 1);
        Activity detail = openRow(deals, 0);
        assertEquals(prefs("ScanInfo").getString("bizOrderNumber", "-"), text(detail, R.id.tv_1));
        assertEquals("6.60", text(detail, R.id.tv_4));
        // Wallet position 1 is shown as 微信支付.
        assertEquals("微信支付", text(detail, R.id.tv_6));
        assertEquals("支付成功", text(detail, R.id.tv_10));

        // The requery's outcome is expected in an alert titled 查询成功, with the message 订单支付成功 for a
        // paid order.
        detail.findViewById(R.id.state_query).performClick();
        waitUntil(() -> "查询成功".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        assertEquals("订单支付成功", shadowOf(dialog()).getMessage());
    }

    @Test
    public void refundNeedsTheCancelPasswordAndThenShowsTheRefundedAmount() {
        Activity deals = listPaidOrder("9.9", 0);
        Activity detail = openRow(deals, 0);

        // A wrong cancel password is refused with a toast and opens no further dialog, so the
        // latest dialog is still the password prompt.
        AlertDialog ask = confirm(detail, R.id.refund, "000000");
        assertEquals("撤单密码错误", ShadowToast.getTextOfLatestToast());
        assertSame("no refund dialog", ask, dialog());

        // 123123 is the cancel password while none has been changed, as PasswordTest also relies
        // on.
        confirm(detail, R.id.refund, "123123");
        waitUntil(() -> "退款成功".equals(String.valueOf(shadowOf(dialog()).getTitle())));

        // Opening the row again runs a fresh detail query, whose refund line puts the refunded
        // 9.90 in tv_5.
        Activity again = openRow(deals, 0);
        waitUntil(() -> "退款成功".equals(text(again, R.id.tv_10)));
        assertEquals("9.90", text(again, R.id.tv_5));
    }

    @Test
    public void cancelWithTheChangedCancelPasswordListsTheOrderAsCancelled() {
        Activity home = home();
        // The cancel password is kept on the device, so the change holds for the rest of this
        // test.
        changePassword(click(home, R.id.back_pwd), "123123", "666666", "666666");

        Activity cashier = click(home, R.id.cashier);
        // A QR order stays unpaid, and only an unpaid order can be cancelled.
        showQrCode(cashier, "2", 0);
        String number = prefs("QrcodeInfo").getString("bizOrderNumber", "");
        Activity deals = click(cashier, R.id.deal_log);
        // State position 0 lists the pending QR order.
        query(deals, 0, 0);
        Activity detail = openRow(deals, 0);
        assertEquals("未支付", text(detail, R.id.tv_10));
        confirm(detail, R.id.revoke, "666666");
        waitUntil(() -> "撤销成功".equals(String.valueOf(shadowOf(dialog()).getMessage())));

        // State position 2 lists cancelled orders, and the row's amount carries the 已撤销 suffix.
        query(deals, 2, 0);
        assertEquals(number, row(deals, 0).getBizOrderNumber());
        assertEquals("2.00已撤销", text(list(deals).getAdapter().getView(0, null, list(deals)), R.id.money));
        assertEquals("撤销", text(openRow(deals, 0), R.id.tv_10));
    }
}
