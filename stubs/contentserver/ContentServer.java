// Stand-in for the app's content servers (catalog API, geo-location API, CDN with images, videos,
// wallpaper packages and effect packs): serves the files of a data folder over HTTP on localhost.
// Run: java stubs/contentserver/ContentServer.java stubs/contentserver/data 8080
// then point the app at it: CdnUrls.updateCdnUrl(ctx, "http://127.0.0.1:8080/") and
// CdnUrls.setServiceUrl(ctx, CdnUrls.PREF_KEY_API, "http://127.0.0.1:8080/"),
// CdnUrls.setServiceUrl(ctx, CdnUrls.PREF_KEY_GEO, "http://127.0.0.1:8080/geo/").
// Paths (all under the data folder; the query string is ignored):
//   api/getconfig(.json)  config (ConfigWTheme + ConfigResponse)   api/list(.json)  wallpaper list
//   geo/ -> geo/index.json                                         livewallpaper/wlw_vfx.php  VFX config
//   images/, videos/, livewallpaper/{images,videos,callerthemes}/  CDN files
//   livewallpaper/res/<shortname>.zip  wallpaper packages          livewallpaper/vfx/<type>/<title>.zip  effect packs
// In .json and .php files "${base}" becomes http://<Host of the request>/ so the answers point back here.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class ContentServer {
    private final HttpServer server;
    /** Every request as "GET /path api-version=… api-package=…", for whoever wants to look. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private ContentServer(File dataDir, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(dataDir, exchange));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static ContentServer start(File dataDir, int port) throws IOException {
        return new ContentServer(dataDir, port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(File dataDir, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String line = exchange.getRequestMethod() + " " + path + " api-version=" + exchange.getRequestHeaders().getFirst("api-version")
                + " api-package=" + exchange.getRequestHeaders().getFirst("api-package");
        requests.add(line);
        System.out.println("ContentServer " + line);
        File file = new File(dataDir, path);
        if (file.isDirectory()) file = new File(file, "index.json");
        if (!file.isFile()) file = new File(file.getPath() + ".json");
        if (path.contains("..") || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        byte[] body = Files.readAllBytes(file.toPath());
        if (name.endsWith(".json") || name.endsWith(".php")) {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") || name.endsWith(".php") ? "application/json"
                : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer s = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("ContentServer serving " + args[0] + " on http://127.0.0.1:" + s.getPort() + "/");
        // the server's threads are daemons: keep the JVM alive
        Object forever = new Object();
        synchronized (forever) {
            try {
                forever.wait();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
