/*
 * Robolectric tests that drive the keyboard-theme screens of Main through ScreensSupport, which
 * starts the local content server and launches Main in setUp. Each test reaches a screen from the
 * menu or through Main's static applyTheme and applyKeyboard, polls with waitFor until the
 * fragment has a view, then clicks and checks the logged analytics events, saved preferences,
 * broadcasts and recorded store URLs. AssetSoundPool replaces SoundPool only in the tests whose
 * Config names it, so sound choices can be counted. tearDown closes the support, which destroys
 * the activity before stopping the server.
 */
package com.privolor.keyboard.theme.supercolor.screens;

import static com.privolor.keyboard.theme.supercolor.screens.ScreensSupport.idle;
import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.supercolor.customization.*;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;

/** Keyboard themes: the carousel, the customization, set keyboard and the install dialog. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardThemesTest {

    /** Robolectric's SoundPool answers 0 for asset descriptors: this one loads them and records plays. */
    @Implements(SoundPool.class)
    public static class AssetSoundPool extends ShadowSoundPool {
        /**
         * Sound ids passed to play, in call order; it is static and shared by every test using the
         * shadow, so a test clears it before counting.
         */
        static final List<Integer> played = new ArrayList<>();
        /**
         * Last id handed out by load; the prefix increment starts from 0, so the first asset gets
         * 1 and the next 2, never 0.
         */
        static int loaded;

        /**
         * Ignores the descriptor and priority; each call raises the counter and returns the new
         * value.
         */
        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            return ++loaded;
        }

        /**
         * SoundPool.play reaches this native entry point, so recording here counts plays; 1 is
         * returned because a nonzero stream id means the play started.
         */
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int player) {
            played.add(soundId);
            return 1;
        }
    }

    /**
     * Rebuilt for each test, because its constructor starts a new content server.
     */
    private ScreensSupport support;

    @Before
    public void setUp() throws Exception {
        // launch blocks until the first screen is attached, so every test starts from a loaded
        // Main.
        support = new ScreensSupport();
        support.launch();
    }

    @After
    public void tearDown() {
        support.close();
    }

    /**
     * Polls by tag because the dialog is added after the click is handled; waitFor fails the test
     * if it has not appeared within 60 s.
     */
    private InstallWaveDialogFragment installDialog() {
        return waitFor(() -> (InstallWaveDialogFragment) support.main.getSupportFragmentManager()
                .findFragmentByTag("InstallWaveDialogFragment"));
    }

    @Test
    public void carouselShowsThemesAndItsButtonAppliesOrDownloads() {
        KeyboardsCarouselFragment carousel = support.open(R.id.main_menu_keyboards, KeyboardsCarouselFragment.class);
        // Opening the carousel must log Show_Screen with Screen set to Keyboard Carousel; EVENTS
        // is read as the list of logged events, each with a name and a params Bundle.
        assertTrue("screen view", FirebaseAnalytics.EVENTS.stream().anyMatch(e -> e.name.equals("Show_Screen")
                && "Keyboard Carousel".equals(e.params.getString("Screen"))));
        DiscreteScrollView list = carousel.getView().findViewById(R.id.carousel);
        TextView button = carousel.getView().findViewById(R.id.wallpaper_download);
        // the paired theme first, then the three served ones
        assertEquals(4, (int) waitFor(() -> list.getAdapter().getItemCount() == 4 ? 4 : null));
        // contentEquals compares the button's CharSequence text without converting it; the text
        // becomes Apply only after the first item is bound.
        waitFor(() -> "Apply".contentEquals(button.getText()));
        button.performClick();
        // the Wave keyboard is missing: applying asks to install it
        assertNotNull(installDialog());

        // Moving to a served theme that is not installed turns the same button into a download
        // link.
        list.scrollToPosition(2);
        waitFor(() -> "Download theme".contentEquals(button.getText()));
        // Consumes any activity start recorded earlier, so the next read returns the start caused
        // by this click.
        support.nextStartedUrl();
        button.performClick();
        assertTrue(support.nextStartedUrl().endsWith("id=com.privolor.keyboard.ocean_keys"));
    }

    /**
     * applyTheme is static and takes the activity; the poll waits until the content frame holds an
     * ApplyFragment whose view exists.
     */
    private ApplyFragment openApply() {
        Main.applyTheme(support.main);
        return waitFor(() -> {
            Fragment f = support.main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
            return f instanceof ApplyFragment && f.getView() != null ? (ApplyFragment) f : null;
        });
    }

    private FragmentCustomization openCustomization() {
        return support.open(R.id.main_menu_customization, FragmentCustomization.class);
    }

    /**
     * Finds an option by its visible label, casting every child of the row to OptionView, so any
     * other child type would throw ClassCastException; with no match it fails with an
     * AssertionError naming the label.
     */
    private OptionView option(FragmentCustomization f, int container, String label) {
        LinearLayout row = f.getView().findViewById(container);
        for (int i = 0; i < row.getChildCount(); i++) {
            OptionView v = (OptionView) row.getChildAt(i);
            if (label.contentEquals(v.getText())) {
                return v;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    @Config(shadows = AssetSoundPool.class)
    public void customizationListsFontsAndSoundsSavesTheChoiceAndPlaysTheSound() {
        FragmentCustomization f = openCustomization();
        // fonts: the default once (the array's "Default" is skipped) + 5; sounds: none, key + 3 assets
        assertEquals(6, ((LinearLayout) f.getView().findViewById(R.id.horizontalScrollFont)).getChildCount());
        assertEquals(5, ((LinearLayout) f.getView().findViewById(R.id.horizontalScrollSound)).getChildCount());
        // Broadcasts sent while the screen opened are cleared, so the last one read below comes
        // from the font click.
        shadowOf(support.app).clearBroadcastIntents();

        option(f, R.id.horizontalScrollFont, "serif").performClick();
        // The choice is checked three ways: the option's selected state, the stored value, and the
        // last broadcast with its font extra.
        assertTrue(option(f, R.id.horizontalScrollFont, "serif").isSelected());
        assertEquals("serif", FragmentCustomization.getSavedFont(support.app, null));
        List<Intent> sent = shadowOf(support.app).getBroadcastIntents();
        assertEquals(CustomizationNotifier.ACTION_CUSTOMIZATION_CHANGED, sent.get(sent.size() - 1).getAction());
        assertEquals("serif", sent.get(sent.size() - 1).getStringExtra("font"));

        // played is static, so it is cleared here to count only plays from the sound row.
        AssetSoundPool.played.clear();
        option(f, R.id.horizontalScrollSound, "pop").performClick();
        // The label pop is stored as its asset file name, pop.ogg.
        assertEquals("pop.ogg", FragmentCustomization.getSavedSound(support.app, null));
        assertTrue(option(f, R.id.horizontalScrollSound, "pop").isSelected());
        // One play for pop; the noSound click must not add another, so the count stays at 1.
        assertEquals(1, AssetSoundPool.played.size());
        option(f, R.id.horizontalScrollSound, "noSound").performClick();
        assertEquals(1, AssetSoundPool.played.size());
    }

    @Test
    public void customizationsBackButtonStandsBelowTheActionBarAndGoesBack() {
        FragmentCustomization f = openCustomization();
        View back = f.getView().findViewById(R.id.fragment_customization_arrow_back);
        // at[1] is the arrow's top in window coordinates; it must be at least the action bar's
        // height, taking the bar as starting at the window's top.
        int[] at = new int[2];
        back.getLocationInWindow(at);
        assertTrue(at[1] >= support.main.getSupportActionBar().getHeight());
        back.performClick();
        // Runs 50 ms of the main looper so the back-stack pop finishes before isAdded is read.
        idle();
        assertFalse(f.isAdded());
    }

    @Test
    @Config(shadows = AssetSoundPool.class)
    public void savedSelectionsAreShownWhenTheScreenOpens() {
        // The selections are stored before the screen opens, so the marks shown must come from
        // storage and not from a click.
        FragmentCustomization.getPrefs(support.app).edit().putString("font.settings.custom.selection", "monospace")
                .putString("sound.settings.custom.selection", "noSound").apply();
        FragmentCustomization f = openCustomization();
        assertTrue(option(f, R.id.horizontalScrollFont, "monospace").isSelected());
        assertTrue(option(f, R.id.horizontalScrollSound, "noSound").isSelected());
        // The key sound must not stay selected alongside the saved noSound.
        assertFalse(option(f, R.id.horizontalScrollSound, "key").isSelected());
    }

    @Test
    public void setKeyboardShowsThePreviewVideoAndItsButtonLeadsToTheKeyboardStorePage() {
        ApplyFragment apply = openApply();
        ExoPlayerFragment player = (ExoPlayerFragment) apply.getChildFragmentManager().findFragmentById(R.id.fragment_apply_video);
        // The PlayerView is taken as the first child of the ExoPlayerFragment's root view.
        PlayerView view = (PlayerView) ((ViewGroup) player.getView()).getChildAt(0);
        // The URI is built from the local server's base, so it proves the video address follows
        // the CDN base set by WallpaperTestSupport.
        assertEquals(support.base + "videos/animated_wallpapers_future_clock_widget.mp4",
                view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        // blockingFirst waits for the first state the stream emits, which must be PREVIEW_IMAGE.
        assertEquals(ExoPlayerFragment.State.PREVIEW_IMAGE, player.getStateStream().blockingFirst());

        apply.getView().findViewById(R.id.fragment_apply_download).performClick();
        InstallWaveDialogFragment dialog = installDialog();
        // Lets the dialog finish showing before its button is looked up through getDialog.
        idle();
        // Drops older recorded starts so the read below sees only the one from Get it now.
        support.nextStartedUrl();
        dialog.getDialog().findViewById(R.id.btnGetItNow).performClick();
        // The button opens the store page for the keyboard app's package id.
        assertTrue(support.nextStartedUrl().endsWith("id=com.privolor.keyboard"));
        // After the tap the dialog must remove itself.
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes bitmaps as a device does
    public void setKeyboardShowsItsNativeAdOnceTheCtaPaletteIsDecoded() {
        ApplyFragment apply = openApply();
        // the CTA's palette comes from the bitmap of R.drawable.bg_bubble; the ad waits for it
        ViewGroup ad = apply.getView().findViewById(R.id.fragment_apply_native_small);
        // waitFor needs a non-null value: the ad root has children only once the ad view is
        // inflated, and a non-null call_to_action background is taken as the sign that the ad was
        // filled.
        assertNotNull(waitFor(() -> ad.getChildCount() > 0 ? ad.findViewById(R.id.call_to_action).getBackground() : null));
    }

    @Test
    public void getItNowIsCountedOncePerTap() {
        // applyKeyboard must lead straight to the install dialog, with no screen opened first.
        Main.applyKeyboard(support.main);
        InstallWaveDialogFragment dialog = installDialog();
        idle();
        // Events logged while the dialog opened are cleared, so the count below covers the tap
        // alone.
        FirebaseAnalytics.EVENTS.clear();
        dialog.getDialog().findViewById(R.id.btnGetItNow).performClick();
        // A single tap must give exactly one install_wave_ok event.
        assertEquals(1, FirebaseAnalytics.EVENTS.stream().filter(e -> e.name.equals("install_wave_ok")).count());
    }
}
