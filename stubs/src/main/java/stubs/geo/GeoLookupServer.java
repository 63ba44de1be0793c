package stubs.geo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * Stand-in for the IP-geolocation web service (ip-api.com, JSON answer) that the app's
 * RequestCountry asks for the user's country and city. It is a small HTTP server on loopback,
 * reached as an HTTP proxy through the JVM's http.proxyHost / http.proxyPort, which whoever
 * starts it sets. It answers GET http://ip-api.com/json/[address] from its own small table of
 * address ranges, for the given address or else for the caller's; an address in no range gets
 * the service's "fail" answer. Requests for any other host get 502.
 */
public final class GeoLookupServer {

    private static final String HOST = "ip-api.com";

    // address prefix, country, ISO 3166 code, city
    private static final String[][] TABLE = {
            {"127.", "Mexico", "MX", "Guadalajara"},
            {"192.0.2.", "Spain", "ES", "Madrid"},
            {"198.51.100.", "Argentina", "AR", "Cordoba"},
    };

    private GeoLookupServer() {
    }

    /** Starts the server on a free loopback port and returns the port. */
    public static int start() throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        // The server's thread takes its daemon flag from the thread that starts it, so a daemon
        // starter keeps the server from holding the JVM open.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (!HOST.equalsIgnoreCase(host) || !exchange.getRequestMethod().equals("GET")
                || !(path.equals("/json") || path.startsWith("/json/"))) {
            exchange.sendResponseHeaders(host != null && !HOST.equalsIgnoreCase(host) ? 502 : 404, -1);
            exchange.close();
            return;
        }
        String address = path.length() > "/json/".length() ? path.substring("/json/".length())
                : exchange.getRemoteAddress().getAddress().getHostAddress();
        byte[] body;
        try {
            body = lookup(address).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static JSONObject lookup(String address) throws JSONException {
        JSONObject json = new JSONObject();
        for (String[] row : TABLE) {
            if (address.startsWith(row[0])) {
                json.put("status", "success");
                json.put("country", row[1]);
                json.put("countryCode", row[2]);
                json.put("city", row[3]);
                json.put("query", address);
                return json;
            }
        }
        json.put("status", "fail");
        json.put("message", "no entry for this address");
        json.put("query", address);
        return json;
    }
}
