/*
 * Runs DownloadPackageService against a local ContentServer that serves stubs/contentserver/data
 * on a port of its choosing. The download helper starts a pack the way the app does with
 * doStartDownload, takes the intent Robolectric recorded, runs the service directly, and collects
 * status:progress strings from a DownloadStateHandler until a final status arrives. The tests then
 * check the order of states, what was written to the downloadedThemes directory, whether the
 * installed-app lookup finds the pack, and that a handler only hears states for its own name.
 */
package com.privolor.livewallpaper.inappcontent;

import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.privolor.livewallpaper.data.AppDiskManager;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.data.AppManager;
import com.privolor.livewallpaper.data.InstalledAppRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/** The download states a pack goes through, and where it lands. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPackageServiceTest {

    private static final String PACKAGE = "com.privolor.livewallpaper.rain";
    private ContentServer server;
    private Application app;
    /**
     * Absolute apps directory for the downloadedThemes/ subfolder; packs unpack into it by package
     * name, and the error test checks that it stays empty.
     */
    private File apps;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which download reads back through getPort.
        server = ContentServer.start(new File("stubs/contentserver/data"), 0);
        app = RuntimeEnvironment.getApplication();
        apps = AppDiskManagerBase.getAppsDir(app, "downloadedThemes/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the download as the app does, runs the service the system would start, and collects the states. */
    private List<String> download(String name, String handlerName) {
        // Each entry joins status and progress, for example download_progress:40.
        List<String> states = new ArrayList<>();
        // Created before the download starts so that download_started is captured as well; it is
        // unregistered once a final state is seen.
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler(app, handlerName,
                data -> states.add(data.getString("package_status") + ":" + data.getInt("package_progress")));
        // The base URL is the stub server's /livewallpaper/res/ path, the target is the apps
        // directory, and the last argument is passed as null.
        DownloadPackageService.doStartDownload(app, name, "http://127.0.0.1:" + server.getPort() + "/livewallpaper/res/",
                apps.getAbsolutePath(), null);
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadPackageService.class, intent).create().startCommand(0, 1);
        // Waits until the latest state is no_download, zip_success or download_error;
        // download_success does not end the wait because unzipping comes after it.
        waitFor(() -> !states.isEmpty() && states.get(states.size() - 1).matches("(no_download|zip_success|download_error):.*"));
        handler.unregister(app);
        return states;
    }

    @Test
    public void aPackGoesFromStartedThroughProgressToUnzippedAndIsKnownOnDisk() {
        List<String> states = download(PACKAGE, "rain");
        assertEquals("download_started:0", states.get(0));
        int last = 0;
        // Everything between the first state and the last two must be download_progress with a
        // value that never falls and stays within 0 to 100: the run 0, 35, 100 passes, while 35,
        // 20 fails.
        for (String s : states.subList(1, states.size() - 2)) {
            int progress = Integer.parseInt(s.substring("download_progress:".length()));
            assertTrue(s, s.startsWith("download_progress:") && progress >= last && progress <= 100);
            last = progress;
        }
        // Progress must end at exactly 100; with no progress states last would still be 0 and this
        // would fail.
        assertEquals(100, last);
        assertEquals(List.of("download_success:100", "zip_success:100"), states.subList(states.size() - 2, states.size()));
        // Unzipping leaves vfx.json in the package folder.
        assertTrue(new File(apps, PACKAGE + "/vfx.json").isFile());
        assertTrue(AppDiskManager.appResourcesExist(app, PACKAGE, "rain"));

        // The repository gets a context before fetchInstalledApps runs, and afterwards AppManager
        // has to know the new pack with its short name and its folder path.
        InstalledAppRepository.get().setContext(app);
        InstalledAppRepository.get().fetchInstalledApps("test");
        LiveWallpaper wallpaper = AppManager.getInstance(app).getAppByPackageName(PACKAGE);
        assertEquals("rain", wallpaper.shortName);
        assertEquals(new File(apps, PACKAGE).getAbsolutePath(), wallpaper.getPath());
    }

    @Test
    public void aPackAlreadyOnDiskIsNotDownloadedAgain() throws Exception {
        File pack = new File(apps, PACKAGE);
        // A folder already holding one file makes the service report only no_download:100, and the
        // folder still holds just that file afterwards.
        assertTrue(pack.mkdirs() && new File(pack, "wallpaper.jpg").createNewFile());
        assertEquals(List.of("no_download:100"), download("rain", PACKAGE));
        assertEquals(1, pack.list().length);
    }

    @Test
    public void aMissingPackReportsAnErrorAndLeavesNothingOnDisk() {
        // A pack the server lacks gives download_started followed directly by download_error, with
        // no progress in between.
        assertEquals(List.of("download_started:0", "download_error:0"), download("com.privolor.livewallpaper.missing", "missing"));
        assertFalse(AppDiskManager.appResourcesExist(app, "com.privolor.livewallpaper.missing", "missing"));
        // No partial folder may be left in the apps directory after the failed download.
        assertEquals(0, apps.list().length);
    }

    @Test
    public void aHandlerHearsOnlyItsOwnPack() {
        List<String> other = new ArrayList<>();
        // Registered under clock while the rain pack downloads under rain, so it must receive
        // nothing.
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler(app, "clock",
                data -> other.add(data.getString("package_status")));
        download(PACKAGE, "rain");
        handler.unregister(app);
        assertTrue(other.isEmpty());
    }
}
