/*
 * Stand-in for the frame download server, which can't be reached from here. It serves
 * GET /moreapps/wapfnN.png from the PNG files in stubs/frames and answers 404 to anything else.
 * The app's URLs stay as written: the JVM's proxy settings (http.proxyHost, http.proxyPort) point
 * their hosts at this server, so it takes proxy-style request lines with an absolute URI.
 */
package frameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.regex.Pattern;

public final class FrameServer {
    private static final Pattern FRAME = Pattern.compile("/moreapps/wapfn\\d+\\.png");
    private final HttpServer server;

    private FrameServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the files of folder on 127.0.0.1 at port. */
    public static FrameServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if ("GET".equals(exchange.getRequestMethod()) && FRAME.matcher(path).matches() && file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return new FrameServer(server);
    }

    public void stop() {
        server.stop(0);
    }
}
