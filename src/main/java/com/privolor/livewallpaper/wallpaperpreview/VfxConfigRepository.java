/*
 * Fetches the effects config from the network and stores it as JSON in the default shared
 * preferences. When the fetch fails, it falls back to that stored copy. fetchConfig drives this
 * flow; the API client is built on first use and reused, and the Context is held only weakly.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.privolor.keyboard.theme.supercolor.helper.RetrofitClients;
import com.privolor.keyboard.theme.supercolor.paths.CdnUrls;
import com.privolor.livewallpaper.data.VfxServerConfig;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.lang.ref.WeakReference;

class VfxConfigRepository {

    /**
     * Held weakly, so get() returns null once the context has been collected.
     */
    private WeakReference<Context> contextRef;
    private RetrofitClients.VfxConfigApi api;

    VfxConfigRepository(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Parse failures are printed and yield null rather than throwing.
     */
    private VfxServerConfig parseConfig(String json) {
        Gson gson = new GsonBuilder().create();

        VfxServerConfig config = null;

        try {
            config = gson.fromJson(json, VfxServerConfig.class);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return config;
    }

    /**
     * Serialization failures are printed and leave the empty default.
     */
    private String toJson(VfxServerConfig config) {
        Gson gson = new GsonBuilder().create();

        String json = "";

        try {
            json = gson.toJson(config);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    private VfxServerConfig loadCachedConfig() {
        // Must match the key used in cacheConfig.
        final String PREF_KEY_VFX_CONFIG_JSON = "pref_vfx_config";

        Context context = contextRef.get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String cachedJson = prefs.getString(PREF_KEY_VFX_CONFIG_JSON, "");

        return parseConfig(cachedJson);
    }

    private RetrofitClients.VfxConfigApi getApi() {
        if (api == null) {
            // The base URL is read only once; every later call reuses this client.
            String baseUrl = CdnUrls.getLivewallpaperUrl(contextRef.get());
            api = RetrofitClients.createRxService(RetrofitClients.VfxConfigApi.class, baseUrl);
        }

        return api;
    }

    private void cacheConfig(VfxServerConfig config) {
        final String PREF_KEY_VFX_CONFIG_JSON = "pref_vfx_config";

        Context context = contextRef.get();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String jsonConfig = toJson(config);

        // apply() writes asynchronously, so the cache may not be on disk yet when the mapped value
        // reaches subscribers.
        prefs.edit()
                .putString(PREF_KEY_VFX_CONFIG_JSON, jsonConfig)
                .apply();
    }

    /**
     * Any upstream error switches the stream to the cached copy instead of failing.
     */
    Flowable<VfxServerConfig> fetchConfig() {
        return getApi()
                .getVfxConfig()
                .map(serverConfig -> {
                    // Each successful server config overwrites the cached copy before it is passed
                    // through.
                    cacheConfig(serverConfig);

                    return serverConfig;
                })
                .onErrorResumeNext((Throwable e) -> Maybe.fromCallable(this::loadCachedConfig).toFlowable()); // nothing cached: empty, not null
    }
}
