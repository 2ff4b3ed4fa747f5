// Stand-in for the vendor's payment-order server (http://server.example/, port 80), a billing
// service that is not rebuilt. network/ServiceManager posts a recording package's fields
// (total_fee, imei, account, isRecord, type) to pay/weixin/{zoobii,dzero} or
// pay/alipay/{zoobii,dzero}; the stand-in creates an order from them and answers what the payment
// SDK needs (WeChat's prepay fields, or Alipay's order string). Every order stays "unpaid": no
// payment notice reaches this stand-in, so nothing marks a package bought. It binds where the hosts
// file puts server.example.
package standin.pay;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayOrderServer {
    public static final int PORT = 80;
    private static final String WEIXIN_PARTNER = "1900000000";
    private static final String WEIXIN_KEY = "standin-merchant-key";

    /** The orders created, in order: the posted fields, "brand", "channel", "order_no" and "status". */
    public final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private PayOrderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("server.example"), PORT), 0);
        for (String channel : new String[] {"weixin", "alipay"}) {
            for (String brand : new String[] {"zoobii", "dzero"}) {
                server.createContext("/pay/" + channel + "/" + brand, exchange -> order(exchange, channel, brand));
            }
        }
        server.start();
    }

    public static PayOrderServer start() throws IOException {
        return new PayOrderServer();
    }

    public void stop() {
        server.stop(0);
    }

    private void order(HttpExchange exchange, String channel, String brand) throws IOException {
        JsonObject order = new JsonObject();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String orderNo = String.format("R%08d", orders.size() + 1);
        order.addProperty("brand", brand);
        order.addProperty("channel", channel);
        order.addProperty("order_no", orderNo);
        order.addProperty("status", "unpaid");
        orders.add(order);

        JsonObject reply = new JsonObject();
        String fee = String.format(Locale.ROOT, "%.2f", Double.parseDouble(order.get("total_fee").getAsString()));
        if (channel.equals("weixin")) {
            // WeChat's prepay id comes from its unified-order call, and the app signature covers
            // appid as well. Here the prepay id is "wx" plus the order number, the nonce is fixed
            // by that number, and appid is left out of the signed string.
            String nonce = md5(orderNo).substring(0, 16);
            String prepay = "wx" + orderNo;
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            reply.addProperty("code", "SUCCESS");
            reply.addProperty("return_msg", "OK");
            reply.addProperty("noncestr", nonce);
            reply.addProperty("package", "Sign=WXPay");
            reply.addProperty("partnerid", WEIXIN_PARTNER);
            reply.addProperty("prepayid", prepay);
            reply.addProperty("timestamp", timestamp);
            reply.addProperty("sign", md5("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WEIXIN_PARTNER
                    + "&prepayid=" + prepay + "&timestamp=" + timestamp + "&key=" + WEIXIN_KEY).toUpperCase(Locale.ROOT));
        } else {
            // Alipay's app payment takes an order string signed with RSA or RSA2 that also carries
            // app_id, sign_type and timestamp among other fields. This one holds only method and
            // biz_content, with an MD5 sign.
            String content = "method=alipay.trade.app.pay&biz_content={\"out_trade_no\":\"" + orderNo
                    + "\",\"total_amount\":\"" + fee + "\",\"subject\":\"录音时长套餐\"}";
            reply.addProperty("code", "0");
            reply.addProperty("content", content + "&sign=" + md5(content));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
