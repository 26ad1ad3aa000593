/*
 * Stand-in for the payment gateway, which can't be had here. It is not the real gateway: one
 * HTTPS server on 127.0.0.1:443 answers the calls the app makes under
 * /oss-transaction/general/, keeps operators, sessions and orders in memory and computes every
 * reply from the request and what earlier requests did. The path "pay?bizOrderNumber=..." (the
 * URL a QR code holds) pays a pending order, as a customer's wallet would.
 *
 * Start: mvn test-compile exec:java@gateway [-Dexec.args="loginName password mid merchantName ..."]
 * The app's host names reach it through -Djdk.net.hosts.file; its key is target/tls/server.p12
 * (or -Dgateway.keyStore), made by the build.
 */
package gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStub {
    static final String PREFIX = "/oss-transaction/general/";
    static final String APPSTORE_ID = "10001";
    static final String API_VERSION = "1.0";
    static final String[] DEFAULT_OPERATOR = {"admin", "123456", "100000000001", "演示商户"};

    static class Operator {
        String loginName, password, mid, merchantName;
    }

    static class Order {
        String bizOrderNumber, mid, loginName, walletType, srcAmt, payAccount = "", walletSerialNumber = "", refundAmt;
        String state = "0"; // 0 pending, 1 paid, 9 cancelled
        Date created = new Date(), modified = created;

        String txnStatus() {
            return "0".equals(state) ? "p" : "1".equals(state) ? "s" : "c";
        }
    }

    private final Map<String, Operator> operators = new HashMap<>(); // by login name
    private final Map<String, Operator> sessions = new HashMap<>(); // by encryptKey
    private final List<Order> orders = new ArrayList<>(); // oldest first
    private int serial;
    private HttpsServer server;
    private ExecutorService executor;

    /** args: groups of loginName, password, mid, merchantName; none gives DEFAULT_OPERATOR. */
    public GatewayStub(String... args) {
        if (args.length == 0) {
            args = DEFAULT_OPERATOR;
        }
        for (int i = 0; i + 3 < args.length; i += 4) {
            Operator op = new Operator();
            op.loginName = args[i];
            op.password = args[i + 1];
            op.mid = args[i + 2];
            op.merchantName = args[i + 3];
            operators.put(op.loginName, op);
        }
    }

    public static void main(String[] args) throws Exception {
        new GatewayStub(args).start();
        System.out.println("gateway stand-in on https://127.0.0.1:443" + PREFIX);
    }

    /** Listens on 127.0.0.1:443; a stopped stand-in can start again with the same state. */
    public void start() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("gateway.keyStore", "target/tls/server.p12"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PREFIX, this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Closes every connection and ends waiting polls, so their callers get no reply. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) {
        try {
            String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            String query = exchange.getRequestURI().getQuery();
            if ("pay".equals(call) && query != null && query.startsWith("bizOrderNumber=")) {
                req.put("bizOrderNumber", query.substring("bizOrderNumber=".length()));
            }
            byte[] reply = answer(call, req).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    synchronized JSONObject answer(String call, JSONObject req) throws InterruptedException {
        if ("login".equals(call)) {
            return login(req);
        }
        if ("pay".equals(call)) {
            return pay(find(req.getString("bizOrderNumber"), null), "wallet-user");
        }
        JSONObject failData = "getHeadingTxnDetailByBizOrderNumber".equals(call) ? new JSONObject().fluentPut("txnList", new JSONArray()) : new JSONObject();
        Operator op = sessions.get(req.getString("encryptKey"));
        // The session names the operator; a mid, where the call sends one (updatePassword doesn't), must be its own.
        if (op == null || req.containsKey("mid") && !op.mid.equals(req.getString("mid")) || !APPSTORE_ID.equals(req.getString("encryptId"))) {
            return reply("100001", "登录已失效，请重新登录", failData);
        }
        Order order = find(req.getString("bizOrderNumber"), op.mid);
        switch (call) {
            case "updatePassword":
                String password = req.getString("password");
                if (!op.loginName.equals(req.getString("loginName")) || password == null || password.isEmpty()) {
                    return reply("100002", "重置密码失败", failData);
                }
                op.password = password;
                return reply("000000", "重置密码成功", new JSONObject());
            case "precreate":
            case "micropay":
                String srcAmt = amount(req.getString("srcAmt"));
                String walletType = req.getString("walletType");
                String authCode = req.getString("authCode");
                if (srcAmt == null) {
                    return reply("100003", "请输入正确的金额", failData);
                }
                if (!"1".equals(walletType) && !"2".equals(walletType) && !"3".equals(walletType)) {
                    return reply("100004", "不支持的钱包类型", failData);
                }
                if ("micropay".equals(call) && (authCode == null || authCode.isEmpty())) {
                    return reply("100005", "请输入顾客付款码", failData);
                }
                order = new Order();
                order.bizOrderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(order.created) + String.format("%04d", ++serial);
                order.mid = op.mid;
                order.loginName = op.loginName;
                order.walletType = walletType;
                order.srcAmt = srcAmt;
                orders.add(order);
                if ("micropay".equals(call)) {
                    return pay(order, authCode);
                }
                return reply("000000", "下单成功", new JSONObject()
                        .fluentPut("bizOrderNumber", order.bizOrderNumber)
                        .fluentPut("headingTxnId", "H" + order.bizOrderNumber)
                        .fluentPut("payAccount", order.payAccount)
                        .fluentPut("qrcode", "https://pay-gateway.example" + PREFIX + "pay?bizOrderNumber=" + order.bizOrderNumber)
                        .fluentPut("txnId", "T" + order.bizOrderNumber)
                        .fluentPut("txnStatus", order.txnStatus())
                        .fluentPut("walletAPIVersion", API_VERSION)
                        .fluentPut("walletSerialNumber", order.walletSerialNumber));
            case "asynchronous":
                if (order == null) {
                    return reply("100006", "订单不存在", failData);
                }
                if ("1".equals(req.getString("isLoop"))) {
                    long end = System.currentTimeMillis() + 1000L * Long.parseLong(req.getString("loopTime"));
                    while ("0".equals(order.state) && System.currentTimeMillis() < end) {
                        wait(end - System.currentTimeMillis());
                    }
                }
                return reply("000000", "查询成功", result(order));
            case "getHeadingTxnList":
                return reply("000000", "获取订单列表成功", list(req, op));
            case "getHeadingTxnDetailByBizOrderNumber":
                if (order == null) {
                    return reply("100006", "订单不存在", failData);
                }
                JSONArray txnList = new JSONArray();
                txnList.add(new JSONObject().fluentPut("txnType", "1").fluentPut("showBizOrderNumber", order.bizOrderNumber)
                        .fluentPut("status", order.txnStatus()).fluentPut("walletType", order.walletType)
                        .fluentPut("srcAmt", order.srcAmt).fluentPut("payAccount", order.payAccount));
                if (order.refundAmt != null) {
                    txnList.add(new JSONObject().fluentPut("txnType", "3").fluentPut("srcAmt", order.refundAmt));
                }
                return reply("000000", "获取订单详情成功", new JSONObject()
                        .fluentPut("createdDateStr", format(order.created)).fluentPut("state", order.state)
                        .fluentPut("totalSrcAmt", order.srcAmt).fluentPut("refundFlag", refundFlag(order)).fluentPut("txnList", txnList));
            case "refund":
                String refundAmt = amount(req.getString("srcAmt"));
                if (order == null || !"1".equals(order.state) || order.refundAmt != null) {
                    return reply("100007", "该订单不能退款", failData);
                }
                if (refundAmt == null || new BigDecimal(refundAmt).compareTo(new BigDecimal(order.srcAmt)) > 0) {
                    return reply("100003", "退款金额有误", failData);
                }
                order.refundAmt = refundAmt;
                order.modified = new Date();
                return reply("000000", "退款成功", new JSONObject()
                        .fluentPut("payAccount", order.payAccount).fluentPut("walletSerialNumber", order.walletSerialNumber));
            case "cancel":
                if (order == null || !"0".equals(order.state)) {
                    return reply("100008", "该订单不能撤销", failData);
                }
                order.state = "9";
                order.modified = new Date();
                notifyAll();
                return reply("000000", "撤销成功", new JSONObject());
            default:
                return reply("100009", "未知接口", failData);
        }
    }

    private JSONObject login(JSONObject req) {
        Operator op = operators.get(req.getString("loginName"));
        if (op == null || !op.password.equals(req.getString("password"))) {
            return reply("100010", "用户名或密码错误", new JSONObject());
        }
        String encryptKey = UUID.randomUUID().toString().replace("-", "");
        sessions.put(encryptKey, op);
        return reply("000000", "登录成功", new JSONObject().fluentPut("mid", op.mid).fluentPut("encryptKey", encryptKey)
                .fluentPut("appstoreId", APPSTORE_ID).fluentPut("apiVersion", API_VERSION)
                .fluentPut("txnDate", new SimpleDateFormat("yyyyMMdd").format(new Date())));
    }

    private JSONObject pay(Order order, String payAccount) {
        if (order == null || !"0".equals(order.state)) {
            return reply("100011", "订单不可支付", new JSONObject());
        }
        order.state = "1";
        order.payAccount = payAccount;
        order.walletSerialNumber = "W" + order.bizOrderNumber;
        order.modified = new Date();
        notifyAll();
        return reply("000000", "支付成功", result(order));
    }

    /** Rows of the operator's orders that match every filter, newest first, at most pageSize. */
    private JSONArray list(JSONObject req, Operator op) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String number = req.getString("bizOrderNumber");
        int pageSize = Integer.parseInt(req.getString("pageSize"));
        JSONArray rows = new JSONArray();
        for (int i = orders.size() - 1; i >= 0 && rows.size() < pageSize; i--) {
            Order o = orders.get(i);
            String created = day.format(o.created);
            if (o.mid.equals(op.mid) && o.state.equals(req.getString("state")) && o.walletType.equals(req.getString("walletType"))
                    && created.compareTo(req.getString("beginDate")) >= 0 && created.compareTo(req.getString("endDate")) <= 0
                    && (number == null || number.isEmpty() || number.equals(o.bizOrderNumber))) {
                String realMoney = o.refundAmt == null ? o.srcAmt : new BigDecimal(o.srcAmt).subtract(new BigDecimal(o.refundAmt)).toPlainString();
                rows.add(new JSONObject().fluentPut("bizOrderNumber", o.bizOrderNumber)
                        .fluentPut("createdDate", String.valueOf(o.created.getTime())).fluentPut("createdDateStr", format(o.created))
                        .fluentPut("headingTxnId", "H" + o.bizOrderNumber).fluentPut("lastModifiedTime", format(o.modified))
                        .fluentPut("mid", o.mid).fluentPut("operator", o.loginName)
                        .fluentPut("operatorBase64", Base64.getEncoder().encodeToString(o.loginName.getBytes(StandardCharsets.UTF_8)))
                        .fluentPut("realMoney", realMoney).fluentPut("refundFlag", refundFlag(o)).fluentPut("state", o.state)
                        .fluentPut("totalSrcAmt", o.srcAmt).fluentPut("walletType", o.walletType));
            }
        }
        return rows;
    }

    private JSONObject result(Order order) {
        JSONArray discountList = new JSONArray();
        discountList.add(new JSONObject().fluentPut("amt", order.srcAmt).fluentPut("desc", "无优惠"));
        return new JSONObject().fluentPut("bizOrderNumber", order.bizOrderNumber)
                .fluentPut("merchantName", merchantName(order.mid)).fluentPut("payAccount", order.payAccount)
                .fluentPut("totalSrcAmt", order.srcAmt).fluentPut("txnStatus", order.txnStatus()).fluentPut("txnType", "1")
                .fluentPut("walletSerialNumber", order.walletSerialNumber).fluentPut("walletType", order.walletType)
                .fluentPut("discountList", discountList);
    }

    private Order find(String bizOrderNumber, String mid) {
        for (Order o : orders) {
            if (o.bizOrderNumber.equals(bizOrderNumber) && (mid == null || o.mid.equals(mid))) {
                return o;
            }
        }
        return null;
    }

    private String merchantName(String mid) {
        for (Operator op : operators.values()) {
            if (op.mid.equals(mid)) {
                return op.merchantName;
            }
        }
        return "";
    }

    /** A positive amount with at most two decimals, as "0.00"; null otherwise. */
    private static String amount(String text) {
        try {
            BigDecimal value = new BigDecimal(text);
            return value.signum() > 0 && value.scale() <= 2 ? value.setScale(2).toPlainString() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String refundFlag(Order order) {
        return order.refundAmt == null ? "0" : "1";
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static JSONObject reply(String code, String message, Object data) {
        return new JSONObject().fluentPut("code", code).fluentPut("message", message).fluentPut("data", data);
    }
}
