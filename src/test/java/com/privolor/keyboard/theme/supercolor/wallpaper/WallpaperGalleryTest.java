/*
 * Each test starts its own content server through WallpaperTestSupport, launches Main, waits for
 * the wallpapers carousel as the first screen, then opens the gallery from the menu. openGallery
 * returns only once the gallery fragment has a view, and main is set only inside it. The tests
 * then act on the gallery's list, its static-wallpaper button or its more item, and check the
 * detail fragment, chooser intent or dialog that follows.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gallery (opened from Main's menu): its wallpapers, a detail, the static wallpaper and the live wallpaper dialog. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperGalleryTest {

    /**
     * New per test; tearDown destroys its activity and stops its server.
     */
    private WallpaperTestSupport support;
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
     * The fragment in Main's content frame; null until the first screen is attached.
     */
    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
    }

    private Fragment openGallery() {
        main = support.launchMain();
        // The menu is used only once the carousel, the first screen, is in place.
        waitFor(() -> current() instanceof WallpapersCarouselFragment);
        shadowOf(main).clickMenuItem(R.id.main_menu_gallery);
        return waitFor(() -> current() instanceof WallpaperGalleryFragment && current().getView() != null ? current() : null);
    }

    @Test
    public void galleryListsTheWallpapersAndOpensADetail() {
        Fragment gallery = openGallery();
        RecyclerView list = gallery.requireView().findViewById(R.id.wallpaper_gallery_list);
        // The stub content lists two wallpapers.
        assertEquals(2, list.getAdapter().getItemCount());
        // The holder for position 1 exists only after layout, and its preview is awaited so the
        // click hits a bound row.
        RecyclerView.ViewHolder second = waitFor(() -> list.findViewHolderForAdapterPosition(1));
        waitFor(() -> ((ImageView) second.itemView.findViewById(R.id.preview)).getDrawable() != null);
        second.itemView.performClick();
        Fragment detail = waitFor(() -> current() instanceof WallpaperDetailFragment && current().getView() != null ? current() : null);
        // The detail receives the clicked wallpaper's shortname in its arguments; position 1 is
        // rain.
        assertEquals("rain", detail.requireArguments().getString("shortname"));
        waitFor(() -> ((ImageView) detail.requireView().findViewById(R.id.wallpaper_detail_preview)).getDrawable() != null);
        TextView action = detail.requireView().findViewById(R.id.wallpaper_detail_action);
        assertEquals(main.getString(R.string.download_livewallpaper), action.getText().toString());
    }

    @Test
    public void setStaticWallpaperOpensTheSystemChooser() {
        Fragment gallery = openGallery();
        gallery.requireView().findViewById(R.id.fragment_wallpaper_apply_sw).performClick();
        Intent chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The set-wallpaper intent is wrapped in a chooser, so it is read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void moreLiveWallpapersOffersTheLiveWallpaperDialog() {
        openGallery();
        shadowOf(main).clickMenuItem(R.id.action_more);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DownloadLiveWallpaperDialog") instanceof DownloadLiveWallpaperDialog);
        // Opening the dialog from here stores set_wallpaper as the install location in the default
        // preferences.
        assertEquals("set_wallpaper", PreferenceManager.getDefaultSharedPreferences(main).getString("install_lw_location", null));
    }
}
