package vn.talrolor.mydownloader;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A loopback HTTP server for the tests: serves bodies with a content type, honours byte ranges,
 * and can send a body slowly, redirect or fail.
 */
public final class TestHttpServer implements AutoCloseable {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private final HttpServer server;

    public TestHttpServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Serves the body; with a delay, each 4 KB waits that many milliseconds. An empty body's HEAD
     * gives no length.
     */
    public TestHttpServer serve(String path, final String type, final byte[] body, final int delayMs) {
        server.createContext(path, exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            int from = m != null && m.matches() ? Integer.parseInt(m.group(1)) : 0;
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = exchange.getRequestMethod().equals("HEAD");
            if (head && body.length > 0) exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; !head && i < body.length; i += 4096) {
                    out.write(body, i, Math.min(4096, body.length - i));
                    out.flush();
                    if (delayMs > 0) Thread.sleep(delayMs);
                }
            } catch (InterruptedException | IOException ignored) {
            }
        });
        return this;
    }

    /** Answers with a status and, for a redirect, a Location when one is given. */
    public TestHttpServer status(String path, final int code, final String location) {
        server.createContext(path, exchange -> {
            if (location != null) exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
