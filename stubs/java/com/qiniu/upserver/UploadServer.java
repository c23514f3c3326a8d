// Stand-in for the Qiniu upload server (a server that can't be had here): a small HTTP server on
// 127.0.0.1 that takes the SDK's form upload (multipart: token, key, file), stores the file under
// its key and answers {"key", "hash"} with Qiniu's etag of the file. Plain Java, no Android.
// Start: UploadServer <port> [<storage dir>]
package com.qiniu.upserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class UploadServer {
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;
    private final HttpServer server;
    private final Path storage;

    public UploadServer(int port, Path storage) throws IOException {
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        Path storage = Paths.get(args.length > 1 ? args[1] : "target/qiniu-uploads");
        UploadServer server = new UploadServer(Integer.parseInt(args[0]), storage);
        server.start();
        System.out.println("upload server on 127.0.0.1:" + server.getPort() + ", storing in " + storage.toAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.contains("boundary=")) {
                answer(exchange, 400, "{\"error\":\"form upload expected\"}");
                return;
            }
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            Map<String, byte[]> fields = parseMultipart(readAll(exchange.getRequestBody()), boundary);
            byte[] token = fields.get("token");
            byte[] file = fields.get("file");
            // Only the token's shape is checked here: three colon-separated parts. Qiniu's upload
            // server also verifies the token's signature and upload policy and refuses a bad one
            // with 401.
            if (token == null || new String(token, StandardCharsets.UTF_8).split(":").length != 3) {
                answer(exchange, 401, "{\"error\":\"bad token\"}");
                return;
            }
            if (file == null) {
                answer(exchange, 400, "{\"error\":\"file not specified\"}");
                return;
            }
            String hash = etag(file);
            String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : hash;
            Path target = storage.resolve(key).normalize();
            if (!target.startsWith(storage.normalize())) {
                answer(exchange, 400, "{\"error\":\"bad key\"}");
                return;
            }
            Files.createDirectories(target.getParent());
            Files.write(target, file);
            System.out.println("stored " + key + " (" + file.length + " bytes) hash " + hash);
            answer(exchange, 200, "{\"key\":\"" + key.replace("\"", "\\\"") + "\",\"hash\":\"" + hash + "\"}");
        } catch (Exception e) {
            answer(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    /** Qiniu's etag: 0x16 + SHA-1 of a file up to 4 MB, else 0x96 + SHA-1 of its blocks' SHA-1s. */
    public static String etag(byte[] data) throws Exception {
        byte[] digest;
        byte prefix;
        if (data.length <= BLOCK_SIZE) {
            prefix = 0x16;
            digest = MessageDigest.getInstance("SHA-1").digest(data);
        } else {
            prefix = (byte) 0x96;
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int off = 0; off < data.length; off += BLOCK_SIZE) {
                MessageDigest block = MessageDigest.getInstance("SHA-1");
                block.update(data, off, Math.min(BLOCK_SIZE, data.length - off));
                all.update(block.digest());
            }
            digest = all.digest();
        }
        byte[] out = new byte[digest.length + 1];
        out[0] = prefix;
        System.arraycopy(digest, 0, out, 1, digest.length);
        return Base64.getUrlEncoder().encodeToString(out);
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, headerStart);
            if (next < 0 || headerStart >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int start = headerEnd + 4;
                int end = next - 2;
                byte[] value = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, value, 0, value.length);
                fields.put(name, value);
            }
            pos = next;
        }
        return fields;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
