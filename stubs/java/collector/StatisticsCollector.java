// Stand-in for the statistics collector that QuwanAnalyticsAPI uploads to (not to be had): a small
// HTTP server on 127.0.0.1 that checks each request's HmacSHA256 signature with the secret key
// over the percent-decoded query, decodes the body (zlib/gzip/none, base64/hex, as the query
// says), prints each event and answers 200, or 401 to a bad signature. Plain Java, no Android
// classes.
// Start: main(port, secretKey).
package collector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StatisticsCollector {
    /** Everything printed, in order: "post seq=<seq> events=<n>" per
     * request, then "event <json>" per event; "401 <query>" per refused request. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());
    private final int port;
    private final String secretKey;
    private HttpServer server;

    public StatisticsCollector(int port, String secretKey) {
        this.port = port;
        this.secretKey = secretKey;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        new StatisticsCollector(port, args[1]).start();
        System.out.println("statistics collector on 127.0.0.1:" + port);
    }

    /** Starts listening and returns the bound port (useful when port is 0). */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            String query = exchange.getRequestURI().getQuery();
            int cut = query == null ? -1 : query.lastIndexOf("&signature=");
            if (!"POST".equals(exchange.getRequestMethod()) || cut < 0) {
                answer(exchange, 400);
                return;
            }
            String signed = "POST|" + exchange.getRequestURI().getRawPath() + "|" + query.substring(0, cut);
            if (!hex(hmacSHA256(signed)).equals(query.substring(cut + "&signature=".length()))) {
                print("401 " + query);
                answer(exchange, 401);
                return;
            }
            Map<String, String> params = new HashMap<>();
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            String data = decode(new String(body, StandardCharsets.UTF_8).trim(),
                    params.get("compress"), params.get("encode"));
            JSONObject batch = JSON.parseObject(data);
            JSONArray events = batch.getJSONArray("data");
            print("post seq=" + batch.get("seq") + " events=" + events.size());
            for (int i = 0; i < events.size(); i++) {
                print("event " + events.getJSONObject(i).toJSONString());
            }
            answer(exchange, 200);
        } catch (Exception e) {
            print("400 " + e);
            answer(exchange, 400);
        }
    }

    /** encode 1 = base64 (with line breaks), else hex; compress 1 = zlib, 2 = gzip, else none. */
    private static String decode(String body, String compress, String encode) throws IOException {
        byte[] bytes;
        if ("1".equals(encode)) {
            bytes = Base64.getMimeDecoder().decode(body);
        } else {
            bytes = new byte[body.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(body.substring(2 * i, 2 * i + 2), 16);
            }
        }
        InputStream in = new ByteArrayInputStream(bytes);
        if ("1".equals(compress)) {
            in = new InflaterInputStream(in);
        } else if ("2".equals(compress)) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private byte[] hmacSHA256(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private static void answer(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
