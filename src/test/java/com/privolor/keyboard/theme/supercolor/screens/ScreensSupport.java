package com.privolor.keyboard.theme.supercolor.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Supplier;

import com.squareup.picasso.PicassoProvider;

import contentserver.ContentServer;

/** Content server on 127.0.0.1, the app pointed at it, Main started, screens opened from its menu. */
final class ScreensSupport {

    final ContentServer server;
    final String base;
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<Main> controller;
    Main main;

    ScreensSupport() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        server = ContentServer.start(new File("stubs/contentserver/data"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
        CdnUrls.updateCdnUrl(app, base);
        CdnUrls.setServiceUrl(app, CdnUrls.PREF_KEY_API, base);
        CdnUrls.setServiceUrl(app, CdnUrls.PREF_KEY_GEO, base + "geo/");
        try (InputStream in = new URL(base + "api/getconfig").openStream()) {
            MultiprocessPreferences.getDefaultSharedPreferences(app).edit().putString(ConfigResponse.PREF_KEY_CONFIG_JSON,
                    new String(in.readAllBytes(), StandardCharsets.UTF_8)).apply();
        }
    }

    Main launch() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        // the first screen comes once the content is fetched
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content));
        return main;
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T open(int menuId, Class<T> type) {
        shadowOf(main).clickMenuItem(menuId);
        return waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
            return type.isInstance(f) && f.getView() != null ? (T) f : null;
        });
    }

    String nextStartedUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static <T> T waitFor(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
