/*
 * Drives the app's first screen in Robolectric: each test launches Main through
 * WallpaperTestSupport, waits for the carousel fragment to be attached with a view, then checks
 * what it shows, runs a download, or applies a pack already on disk. A fresh support object is
 * made before and closed after every test, and main is only set by startCarousel, so anything that
 * reads main must come after that call. Robolectric only records started services, so the download
 * test builds and runs DownloadPackageService itself from the recorded intent, which is what feeds
 * progress and completion to the dialog.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.exoplayer2.ui.PlayerView;
import com.privolor.keyboard.theme.EventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import event.dispatch.annotation.Subscribe;

/** The first screen: the served live wallpapers, their download and apply. */
@RunWith(RobolectricTestRunner.class)
public class WallpapersCarouselTest {

    /**
     * Made fresh in setUp and closed in tearDown; it launches Main and supplies the base prefix
     * that the served video URL is checked against.
     */
    private WallpaperTestSupport support;
    /**
     * Assigned only by startCarousel, so it is null before that; the apply test uses
     * RuntimeEnvironment for its setup for this reason.
     */
    private Main main;

    @Before
    public void setUp() throws Exception {
        support = new WallpaperTestSupport();
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * The lambda yields null while the content area holds another fragment or one whose view is
     * not created yet, so waitFor keeps waiting and returns only a carousel that is ready to
     * query.
     */
    private Fragment startCarousel() {
        main = support.launchMain();
        return waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
            return f instanceof WallpapersCarouselFragment && f.getView() != null ? f : null;
        });
    }

    @Test
    public void carouselShowsTheServedWallpapersAndPlaysThePreviewOfTheCurrentOne() {
        Fragment carousel = startCarousel();
        RecyclerView list = carousel.requireView().findViewById(R.id.carousel);
        assertEquals(4, list.getAdapter().getItemCount()); // the paired wallpaper first, then the served list
        // Item 0 may not be laid out when the adapter is first filled, so its view is waited for
        // instead of read once.
        View first = waitFor(() -> list.getLayoutManager().findViewByPosition(0));
        // The player is attached to the tile after binding; until getPlayer is non-null the lambda
        // yields null and waiting goes on.
        PlayerView player = waitFor(() -> {
            PlayerView p = first.findViewById(R.id.item_gallery_video);
            return p.getPlayer() != null ? p : null;
        });
        assertEquals(support.base + "videos/aurora.mp4",
                player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // The still image is filled separately from the video, so a non-null drawable shows the
        // second half of the tile was bound.
        waitFor(() -> ((ImageView) first.findViewById(R.id.item_gallery_image)).getDrawable() != null);
        TextView button = carousel.requireView().findViewById(R.id.wallpaper_download);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A wallpaper whose pack is not on disk shows the unlock label; the apply test seeds the
        // pack and gets the apply label instead.
        assertEquals(main.getString(R.string.unlock), button.getText().toString());
    }

    @Test
    public void downloadShowsTheDialogWithAnAdAndProgressAndThePackageLandsOnDisk() {
        Fragment carousel = startCarousel();
        TextView button = carousel.requireView().findViewById(R.id.wallpaper_download);
        // The current item must be bound before the button is pressed.
        waitFor(() -> ((RecyclerView) carousel.requireView().findViewById(R.id.carousel)).getLayoutManager().findViewByPosition(0));
        button.performClick();
        // The dialog is found under the tag WallpapersCarousel in the activity's fragment manager,
        // not in the carousel's child manager.
        DownloadThemeDialogWithAd dialog = waitFor(() -> (DownloadThemeDialogWithAd) main.getSupportFragmentManager().findFragmentByTag("WallpapersCarousel"));
        Intent start = waitFor(() -> shadowOf(main.getApplication()).getNextStartedService());
        assertEquals(DownloadPackageService.class.getName(), start.getComponent().getClassName());
        // One start command with flags 0 and start id 1 runs the download that the system would
        // otherwise have started.
        Robolectric.buildService(DownloadPackageService.class, start).create().startCommand(0, 1);

        View view = dialog.requireView();
        // Completion is detected by the status text turning into the download_complete string;
        // only then is the percentage read.
        waitFor(() -> main.getString(R.string.download_complete).equals(((TextView) view.findViewById(R.id.downloadingTheme)).getText().toString()));
        assertEquals("100%", ((TextView) view.findViewById(R.id.percentage)).getText().toString());
        ViewGroup ad = view.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildCount() > 0);
        // A finished pack lands under files/downloadedThemes/ plus its package name, with
        // wallpaper.jpg inside.
        File pack = new File(main.getFilesDir(), "downloadedThemes/com.privolor.livewallpaper.aurora");
        assertTrue(new File(pack, "wallpaper.jpg").isFile());

        view.findViewById(R.id.btnClose).performClick();
        // After the dialog closes the button switches to the apply label, because the pack now
        // exists on disk.
        waitFor(() -> main.getString(R.string.apply).equals(button.getText().toString()));
    }

    /**
     * Collects each OnApplyPackage posted on EventBus while it is registered.
     */
    public static class ApplyListener {
        final List<OnApplyPackage> events = new ArrayList<>();

        @Subscribe
        public void onApply(OnApplyPackage event) {
            events.add(event);
        }
    }

    @Test
    public void applyOfADownloadedWallpaperAsksForItsPreview() throws Exception {
        // mkdirs returns false for a directory that already exists, so this assertion also
        // requires a clean files dir.
        File pack = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "downloadedThemes/com.privolor.livewallpaper.aurora");
        assertTrue(pack.mkdirs() && new File(pack, "wallpaper.jpg").createNewFile());
        ThemeSettings.setUserDownloadedLw(org.robolectric.RuntimeEnvironment.getApplication(), true);
        Fragment carousel = startCarousel();
        TextView button = carousel.requireView().findViewById(R.id.wallpaper_download);
        waitFor(() -> main.getString(R.string.apply).equals(button.getText().toString()));
        ApplyListener listener = new ApplyListener();
        EventBus.register(listener);
        // Unregistering in finally keeps a failing click from leaving the listener on the bus.
        try {
            button.performClick();
        } finally {
            EventBus.unregister(listener);
        }
        // The event has to arrive during the click itself, since the listener is gone before the
        // count is checked.
        assertEquals(1, listener.events.size());
        assertEquals("com.privolor.livewallpaper.aurora", listener.events.get(0).getPackageName());
        assertTrue(listener.events.get(0).isShowPreviewScreen());
    }
}
