package com.privolor.keyboard.theme.supercolor.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.keyboard.theme.supercolor.paths.ThemeSettings;
import com.privolor.livewallpaper.data.AppAttrib;

import androidx.lifecycle.ViewModelProvider;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import contentserver.ContentServer;

/** The content server from stubs/ on 127.0.0.1, the app pointed at it, and the app started as Android starts it. */
public final class WallpaperTestSupport {

    public final ContentServer server;
    /**
     * Ends with a slash, so paths such as api/list are appended directly.
     */
    public final String base;
    /**
     * Set by launchMain; null until then, which close checks.
     */
    public ActivityController<Main> controller;

    public WallpaperTestSupport() throws Exception {
        // Port 0 is requested and the port actually bound is read back through getPort.
        server = ContentServer.start(new File("stubs/contentserver/data"), 0);
        base = "http://127.0.0.1:" + server.getPort() + "/";
        Context context = RuntimeEnvironment.getApplication();
        // the view-model factory and Picasso keep the first test's application; each test has its own
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Picasso gets a new singleton bound to this test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", new Picasso.Builder(context).build());
        // The CDN, API and geo endpoints all point at the one server, the geo one under geo/.
        CdnUrls.updateCdnUrl(context, base);
        CdnUrls.setServiceUrl(context, CdnUrls.PREF_KEY_API, base);
        CdnUrls.setServiceUrl(context, CdnUrls.PREF_KEY_GEO, base + "geo/");
        // the same answers cached, for a start whose API client still points at an earlier server
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putString(ConfigResponse.PREF_KEY_CONFIG_JSON, fetch("api/getconfig")).apply();
        // The list is parsed into AppAttrib objects and saved as the app's more-wallpapers list.
        List<AppAttrib> list = new Gson().fromJson(fetch("api/list"), new TypeToken<List<AppAttrib>>() { }.getType());
        ThemeSettings.saveMoreWallpapers(context, list);
    }

    private String fetch(String path) throws Exception {
        // A blocking GET; try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public Main launchMain() {
        // setup runs create, start, postCreate, resume and makes the activity visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        return controller.get();
    }

    public void close() {
        // controller is null when Main was never launched, so only the server is stopped.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
    }

    /** Runs the main looper (and its clock) until the supplier answers non-null / true. */
    public static <T> T waitFor(Supplier<T> condition) {
        // A wall-clock limit of 60 s; the looper's own clock moves 50 ms per pass regardless.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Each pass runs due main-looper work and moves its clock 50 ms, so delayed posts
            // fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            // Boolean false counts as not ready and Boolean true as done; any other non-null value
            // is returned as the result.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short real sleep lets work on other threads progress between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
