/*
 * Stand-in for the app's own server, which cannot be had here: a small working one on a loopback
 * port. It answers app.htm (register, reset, request) and userData.htm (the account's data and
 * purchase checks, sent as one "data" field encrypted with the key the app derives from its
 * certificate hash, which this server is given). Accounts and feedback live in memory.
 *
 * Run: java stubs/server/AppServer.java PORT CERTIFICATE_HASH
 * and point the app's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AppServer {
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Pattern OBJECT = Pattern.compile("\\{[^{}]*\\}");

    /** Password of each registered e-mail. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    /** Feedback as e-mail and text. */
    public final List<String[]> feedback = new ArrayList<>();
    /** Account data by e-mail: uuid, vip status, expiry. */
    private final Map<String, Object[]> accounts = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final SecretKeySpec key;

    public AppServer(int port, String certificateHash) throws IOException {
        StringBuilder seed = new StringBuilder(certificateHash);
        while (seed.length() < 16) seed.append('0');
        key = new SecretKeySpec(seed.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new AppServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("App server on 127.0.0.1:" + args[0]);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/app.htm")) {
                reply = app(form(exchange.getRequestURI().getRawQuery()));
            } else if (path.endsWith("/userData.htm")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply = userData(form(decrypt(form(body).get("data"))));
            } else {
                reply = answer(404, "Not found");
            }
        } catch (Exception e) {
            reply = answer(500, "Bad request: " + e);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String app(Map<String, String> params) {
        String email = params.get("email");
        switch (String.valueOf(params.get("action"))) {
            case "register":
                passwords.put(email, params.get("password"));
                return answer(0, "Registered " + email);
            case "reset":
                return passwords.containsKey(email)
                        ? answer(0, "The password of " + email + " was sent to " + email + ".")
                        : answer(1, "No account is registered for " + email + ".");
            case "request":
                synchronized (feedback) {
                    feedback.add(new String[]{email, params.get("sdesc")});
                }
                return answer(0, "Thank you");
            default:
                return answer(400, "Unknown action");
        }
    }

    private String userData(Map<String, String> params) {
        String email = params.get("email");
        if (email == null || email.equals("null")) return answer(401, "Not signed in");
        Object[] account = accounts.computeIfAbsent(email, e -> new Object[]{UUID.randomUUID().toString(), 0, 0L});
        if ("purchase".equals(params.get("action"))) {
            int vip = 0;
            long expire = 0;
            Matcher purchase = OBJECT.matcher(params.get("purchases"));
            while (purchase.find()) {
                String json = purchase.group();
                String sku = field(json, "productId");
                if (sku.endsWith("lifetime")) {
                    vip = 1;
                } else if (vip != 1) {
                    long end = Long.parseLong(field(json, "purchaseTime")) + (sku.endsWith("3month") ? 90 : 30) * DAY;
                    if (end > System.currentTimeMillis() && end > expire) {
                        expire = end;
                        vip = "true".equals(field(json, "autoRenewing")) ? 2 : 3;
                    }
                }
            }
            account[1] = vip;
            account[2] = expire;
        } else if (!"data".equals(params.get("action"))) {
            return answer(400, "Unknown action");
        }
        return "{\"errorcode\":0,\"message\":\"OK\",\"email\":\"" + email + "\",\"uuid\":\"" + account[0]
                + "\",\"vip\":" + account[1] + ",\"expire\":" + account[2] + "}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static String answer(int code, String message) {
        return "{\"errorcode\":" + code + ",\"message\":\"" + message.replace("\"", "'") + "\"}";
    }

    private static Map<String, String> form(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The protocol's encoding: hex of AES/CBC with a zero IV. */
    private String decrypt(String hex) throws Exception {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[16]));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
