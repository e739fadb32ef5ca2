/*
 * Stand-in for the purchase verification server (the game's own server, not rebuilt here): a small
 * HTTP server on this machine, started by tests and the example at the address the app's
 * verify_server_url setting names. For each posted order it asks the Google Play Billing stand-in
 * what was really sold under that token: sold for that product is purchased (purchaseState 0),
 * anything else is not (1).
 */
package verifyserver;

import com.android.billingclient.api.BillingStandIn;
import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class VerifyServerStandIn {
    private static HttpServer server;

    /** Starts listening at the url's port and path on the loopback address. */
    public static synchronized void start(String url) throws IOException {
        stop();
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), VerifyServerStandIn::verify);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void verify(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String token = request.getString("purchaseToken");
            Purchase sold = BillingStandIn.sold(token);
            boolean valid = sold != null && sold.getProducts().contains(request.getString("productId"));
            body = new JSONObject()
                    .put("orderId", valid ? sold.getOrderId() : request.optString("orderId"))
                    .put("purchaseState", valid ? 0 : 1)
                    .put("consumptionState", BillingStandIn.consumed(token) ? 1 : 0)
                    .put("purchaseTimeMillis", valid ? sold.getPurchaseTime() : 0)
                    .put("state", valid ? 1 : 0)
                    .put("serverTimeMillis", System.currentTimeMillis())
                    .toString();
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":\"bad request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
