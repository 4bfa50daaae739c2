/*
 * Robolectric tests that run the app's network clients against a local ContentServer loaded from
 * stubs/contentserver/data, with one server shared by the whole class. Before each test every
 * service URL points at that server and its request log is emptied, so a test reads only its own
 * requests, in order. Servers that are down, silent or slow are simulated with plain sockets.
 * Volley delivers on the main looper, so the Volley tests idle that looper in a loop while they
 * wait.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.data.ConfigWTheme;
import com.privolor.keyboard.theme.supercolor.helper.RetrofitClients;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.AppAttrib;

import contentserver.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    static ContentServer server;
    static String base;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and base is built from the port actually bound.
        // The trailing slash lets paths such as "geo/" be appended directly.
        server = ContentServer.start(new File("stubs/contentserver/data"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        CdnUrls.updateCdnUrl(ctx, base);
        CdnUrls.setServiceUrl(ctx, CdnUrls.PREF_KEY_API, base);
        CdnUrls.setServiceUrl(ctx, CdnUrls.PREF_KEY_GEO, base + "geo/");
        // Tests read server.requests by index, so the log must start empty for each test.
        server.requests.clear();
    }

    /** A port nothing listens on: the server is down. */
    static String downUrl() throws Exception {
        // The socket only reserves a free port number. Closing it when the try block ends leaves
        // that port with no listener.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    static void assertEveryRequestCarriesTheHeaders() {
        assertFalse(server.requests.isEmpty());
        for (String r : server.requests)
            assertTrue(r, r.endsWith(" api-version=462 api-package=animated.wallpapers.future.clock.widget"));
    }

    @Test
    public void startFetchesConfigAndListAndCachesThemForAnOfflineStart() throws Exception {
        // blockingFirst waits for the first emitted list, here three entries. The config read back
        // below comes from this same load.
        List<AppAttrib> list = ThemeService.loadContent(ctx).blockingFirst();
        assertEquals(3, list.size());
        assertEquals("nebula", list.get(0).shortname);
        assertEquals(base, ConfigWTheme.read(ctx).getCdn());
        assertEquals("aurora", ConfigWTheme.read(ctx).getPairedLW().shortname);
        ConfigResponse config = ConfigResponse.load(ctx);
        assertFalse(config.isEmpty());
        assertEquals(3, config.kb_carousel.size());
        assertEquals(3, config.getYouMayLike().size());
        assertTrue(config.hasMoreLivewallpapers());
        assertTrue(server.requests.get(0).startsWith("GET /api/"));
        assertEveryRequestCarriesTheHeaders();

        // Only the API URL moves to a dead port. The three-entry list and the paired wallpaper
        // must now come from what the first load stored.
        CdnUrls.setServiceUrl(ctx, CdnUrls.PREF_KEY_API, downUrl()); // second start, server down
        List<AppAttrib> cached = ThemeService.loadContent(ctx).blockingFirst();
        assertEquals(3, cached.size());
        assertEquals("clock", cached.get(2).shortname);
        assertEquals("aurora", ConfigResponse.load(ctx).pairedLW.shortname);
    }

    @Test
    public void firstStartOfflineGivesNothing() throws Exception {
        CdnUrls.setServiceUrl(ctx, CdnUrls.PREF_KEY_API, downUrl());
        // With nothing stored and no server, the stream still emits an empty list instead of
        // failing. The config reads back empty, with no paired wallpaper.
        assertTrue(ThemeService.loadContent(ctx).blockingFirst().isEmpty());
        assertTrue(ConfigResponse.load(ctx).isEmpty());
        assertNull(ConfigWTheme.read(ctx).getPairedLW());
    }

    @Test
    public void geoServiceAnswersWhatTheServerSays() {
        assertEquals("LL", GeoService.createService(ctx, GeoService.GeoApi.class).getLocation("k").blockingFirst().countryCode);
        assertTrue(server.requests.get(0).startsWith("GET /geo/"));
        assertEveryRequestCarriesTheHeaders();
    }

    @Test
    public void clickTrackingCarriesTheHeaders() throws Exception {
        RetrofitClients.createService(RetrofitClients.ClickTrackingApi.class, base).trackClick("7").execute();
        assertTrue(server.requests.get(0).startsWith("GET /click.php"));
        assertEveryRequestCarriesTheHeaders();
    }

    /** Runs a Volley request, idling the main looper (where Volley delivers) until it answers. */
    private Object volley(String url) throws InterruptedException {
        // Both the success and the error callback write into the same reference. The result is
        // therefore the response String, a VolleyError, or null if nothing arrived within ten
        // seconds.
        AtomicReference<Object> answer = new AtomicReference<>();
        VolleyManager.doStringRequest(url, ctx, answer::set, answer::set, "test");
        // Without idling, the posted answer would never run and the loop would always end at its
        // deadline. The short sleep lets the background request make progress between idles.
        for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return answer.get();
    }

    @Test
    public void volleyAnswersFromCacheWithinTheHourThenFromNetwork() throws Exception {
        String url = base + "api/list?volley";
        assertTrue(((String) volley(url)).contains("nebula"));
        assertEquals(1, server.requests.size());
        assertTrue(((String) volley(url)).contains("nebula"));
        assertEquals(1, server.requests.size()); // cached

        Cache cache = VolleyManager.getInstance(ctx).getQueue().getCache();
        Cache.Entry entry = cache.get(url);
        // Moving serverDate back 61 minutes makes the stored entry older than an hour. The third
        // call must then go to the network: one request after the first two calls, two after the
        // third.
        entry.serverDate -= TimeUnit.MINUTES.toMillis(61);
        cache.put(url, entry);
        assertTrue(((String) volley(url)).contains("nebula"));
        assertEquals(2, server.requests.size());
        assertEveryRequestCarriesTheHeaders();
    }

    @Test
    public void volleyReportsATimeOut() throws Exception {
        // Nothing ever calls accept, so no reply is ever sent. The test needs only some
        // VolleyError to arrive within the helper's ten seconds.
        try (ServerSocket silent = new ServerSocket(0)) { // accepts, never answers
            Object answer = volley("http://127.0.0.1:" + silent.getLocalPort() + "/api/list");
            assertNotNull(answer);
            assertTrue(String.valueOf(answer), answer instanceof VolleyError);
        }
    }

    @Test
    public void volleyReportsTheEightSecondTimeOutOnTheMainThread() throws Exception {
        try (ServerSocket slow = new ServerSocket(0)) { // answers a byte a second, never the whole list
            new Thread(() -> {
                try (Socket s = slow.accept()) {
                    // Content-Length 99 promises far more than the twelve '[' bytes sent one per
                    // second, so the body never completes.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n".getBytes());
                    for (int i = 0; i < 12; i++, Thread.sleep(1000)) s.getOutputStream().write('[');
                } catch (Exception e) { }
            }).start();
            AtomicReference<Thread> thread = new AtomicReference<>();
            // The success listener is null, so only an error can end the wait. The error listener
            // records which thread ran it.
            VolleyManager.doStringRequest("http://127.0.0.1:" + slow.getLocalPort() + "/api/list", ctx, null,
                    e -> thread.set(Thread.currentThread()), "test");
            for (long end = System.currentTimeMillis() + 12000; thread.get() == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The test thread is Robolectric's main thread, so equality shows the error came
            // through the main looper and not from a network thread.
            assertEquals(Thread.currentThread(), thread.get());
        }
    }
}
