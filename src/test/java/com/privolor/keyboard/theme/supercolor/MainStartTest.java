/*
 * Robolectric tests that start Main under WaveApp against a local ContentServer and wait for the
 * first fragment in R.id.activity_simple_content. Each test points the CDN and API URLs at that
 * server and clears the static WaveApp.wallpapers, so every load is observed from scratch. waitFor
 * alternates idling the main looper with short sleeps until a condition holds. The controller kept
 * in a field is taken down after each test. The carousel test also prints the loaded wallpapers
 * and every visible text on the first screen.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import animated.wallpapers.future.clock.widget.R;
import contentserver.ContentServer;

/**
 * The start as Android does it: WaveApp, then the launcher activity Main, against the content server from stubs/.
 * Also the README's start command: it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(new File("stubs/contentserver/data"), 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        Application app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        CdnUrls.updateCdnUrl(app, base);
        CdnUrls.setServiceUrl(app, CdnUrls.PREF_KEY_API, base);
        // WaveApp.wallpapers is static and outlives a test. Without this reset, a later test's
        // wait for a non-null list could pass on the previous test's data.
        WaveApp.wallpapers = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms, about ten seconds. If the condition never holds, the
        // method simply returns and the caller's assertion fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs any main-thread work posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<Main> controller;

    @After
    public void closeMain() {
        // Main stays registered on the app-wide event bus until it stops
        if (controller != null) controller.pause().stop().destroy();
    }

    Main start() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible before the wait for
        // the first fragment.
        controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) != null);
        return main;
    }

    @Test
    public void startShowsTheServedWallpapersInTheCarousel() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof WaveApp);
        Main main = start();
        Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
        assertEquals("WallpapersCarouselFragment", first.getTag());
        assertNotNull(WaveApp.wallpapers);
        RecyclerView carousel = first.requireView().findViewById(R.id.carousel);
        waitFor(() -> carousel.getAdapter() != null && carousel.getAdapter().getItemCount() > 0);
        // the served list, after the paired wallpaper of the config
        assertEquals(WaveApp.wallpapers.size() + 1, carousel.getAdapter().getItemCount());

        System.out.println("First screen: " + first.getClass().getSimpleName());
        for (AppAttrib wallpaper : WaveApp.wallpapers) {
            System.out.println("  wallpaper: " + wallpaper.shortname + "  preview " + wallpaper.preview_img);
        }
        printTexts(first.requireView(), "  ");
    }

    @Test
    public void contentArrivingWhileMainIsStoppedShowsTheFirstScreenOnReturn() throws Exception {
        // The activity is paused and stopped right after resuming, without idling the looper, so
        // the content load can only finish while Main is stopped.
        controller = Robolectric.buildActivity(Main.class).create().start().resume().pause().stop(); // home at once
        waitFor(() -> WaveApp.wallpapers != null);
        assertNotNull(WaveApp.wallpapers);
        // restart() then resume() is the path taken when the user returns. The first fragment is
        // expected to appear only after this.
        controller.restart().resume(); // back to the app
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_simple_content) != null);
        Fragment first = controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
        assertNotNull(first); // the content area was left empty
        assertEquals("WallpapersCarouselFragment", first.getTag());
    }

    @Test
    public void applyPackageOpensThePreviewOrTheWallpaperChooser() throws Exception {
        Main main = start();
        // The pack folder, with an empty vfx.json, is created under the downloaded-themes
        // directory before either event is posted.
        File pack = new File(AppDiskManagerBase.getAppsDir(main, "downloadedThemes/"), "com.privolor.livewallpaper.rain");
        assertTrue(pack.mkdirs() && new File(pack, "vfx.json").createNewFile());

        EventBus.getDefault().post(new OnApplyPackage("com.privolor.livewallpaper.rain"));
        // An OnApplyPackage carrying only the package name makes Main start the live-wallpaper
        // chooser for a result. The test checks this through Robolectric's record of started
        // activities.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertNotNull(chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The same package with showPreviewScreen set replaces the content with
        // WallpaperPreviewFragment instead. The wait allows for that replacement to happen in a
        // later looper step.
        EventBus.getDefault().post(OnApplyPackage.newBuilder().packageName("com.privolor.livewallpaper.rain")
                .showPreviewScreen(true).build());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content)
                instanceof WallpaperPreviewFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content)
                instanceof WallpaperPreviewFragment);
    }

    private static void printTexts(View view, String indent) {
        // A hidden view's whole subtree is skipped, even children that are themselves visible. The
        // indent stays the same at every depth.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }
}
