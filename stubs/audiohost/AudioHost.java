/*
 * Stand-in for the lesson audio host (http://audio-host.example/audioApps/...), which can't be had
 * here: a small HTTP file server on loopback that serves the files of a folder by the URL's path.
 * The app reaches it as its HTTP proxy (http.proxyHost and http.proxyPort), so the URLs that the app
 * builds stay as they are.
 */
package audiohost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioHost {
    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public AudioHost(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** Points this JVM's HTTP proxy settings at the host. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public int getRequests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }
}
