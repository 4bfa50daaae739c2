/*
 * Checks that VfxConfigRepository fetches the effects config from the CDN URL set through CdnUrls,
 * keeps it cached, and falls back to that cache when the server cannot be reached. An unreachable
 * server is simulated with a port that was just free, and without a cache the stream completes
 * with nothing.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.VfxServerConfig;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class VfxConfigJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Opens a socket on a port the system chooses and closes it at once, leaving a port where
     * nothing listens.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void vfxConfigIsFetchedCachedAndUsedWhenTheServerIsDown() throws Exception {
        ContentServer server = ContentServer.start(new File("stubs/contentserver/data"), 0);
        try {
            CdnUrls.updateCdnUrl(ctx, "http://127.0.0.1:" + server.getPort() + "/");
            VfxServerConfig config = new VfxConfigRepository(ctx).fetchConfig().blockingFirst();
            assertEquals("snow", config.getOverlayVfxEffects().get(0).getTitle());
            assertEquals(2, config.getTouchVfxEffects().size());
            // The stub logs each request as method, path and the api-version and api-package
            // values; the fetch must send exactly one.
            assertEquals(1, server.requests.size());
            assertTrue(server.requests.get(0), server.requests.get(0).equals(
                    "GET /livewallpaper/wlw_vfx.php api-version=462 api-package=animated.wallpapers.future.clock.widget"));
        } finally {
            server.stop();
        }
        // The server is stopped and the URL now points to a closed port, so this fetch can only be
        // served from what the first fetch cached.
        CdnUrls.updateCdnUrl(ctx, "http://127.0.0.1:" + freePort() + "/");
        VfxServerConfig cached = new VfxConfigRepository(ctx).fetchConfig().blockingFirst();
        assertTrue(cached.getTouchVfxEffects().get(1).isPremium());
    }

    @Test
    public void nothingCachedAndServerDownGivesNoConfig() throws Exception {
        CdnUrls.updateCdnUrl(ctx, "http://127.0.0.1:" + freePort() + "/");
        // toList collects every emitted config, so an empty list means the flow completed without
        // emitting.
        assertTrue(new VfxConfigRepository(ctx).fetchConfig().toList().blockingGet().isEmpty());
    }
}
