package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        WaveApp.wallpapers = null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Main start() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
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
        assertEquals(WaveApp.wallpapers.size(), carousel.getAdapter().getItemCount());

        System.out.println("First screen: " + first.getClass().getSimpleName());
        for (AppAttrib wallpaper : WaveApp.wallpapers) {
            System.out.println("  wallpaper: " + wallpaper.shortname + "  preview " + wallpaper.preview_img);
        }
        printTexts(first.requireView(), "  ");
    }

    @Test
    public void applyPackageOpensThePreviewOrTheWallpaperChooser() throws Exception {
        Main main = start();
        EventBus.getDefault().post(OnApplyPackage.newBuilder().packageName("com.privolor.livewallpaper.rain")
                .showPreviewScreen(true).build());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content)
                instanceof WallpaperPreviewFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content)
                instanceof WallpaperPreviewFragment);
    }

    private static void printTexts(View view, String indent) {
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
