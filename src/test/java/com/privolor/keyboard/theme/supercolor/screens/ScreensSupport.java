/*
 * Wraps WallpaperTestSupport for the screen tests. The constructor starts the content server and
 * registers Picasso's provider; launch starts Main and waits for its first screen; open clicks a
 * menu item and waits for the matching fragment; nextStartedUrl takes recorded activity starts one
 * at a time. launch must come before open or any use of main, and close once at the end.
 */
package com.privolor.keyboard.theme.supercolor.screens;

import static com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import com.squareup.picasso.PicassoProvider;

/** The wallpaper tests' content server and start (WallpaperTestSupport); screens opened from Main's menu. */
final class ScreensSupport {

    /**
     * Owns the server and the activity controller; base, launch and close go through it.
     */
    private final WallpaperTestSupport content = new WallpaperTestSupport();
    final String base = content.base;
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Main> controller;
    Main main;

    ScreensSupport() throws Exception {
        // Registers Picasso's content provider before any screen loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    Main launch() {
        main = content.launchMain();
        controller = content.controller;
        // the first screen comes once the content is fetched
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content));
        return main;
    }

    /**
     * Returns only when the content frame holds a fragment of the asked type with a view;
     * isInstance guards the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(int menuId, Class<T> type) {
        shadowOf(main).clickMenuItem(menuId);
        return waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
            return type.isInstance(f) && f.getView() != null ? (T) f : null;
        });
    }

    /**
     * Each call consumes one recorded start; tests call it once before a click to drop older
     * starts. Returns null when none is recorded.
     */
    String nextStartedUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    void close() {
        content.close();
    }

    /**
     * Advances the main looper and its clock by 50 ms, running work posted in that time such as
     * dismissals.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
