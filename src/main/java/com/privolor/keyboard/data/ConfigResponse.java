/*
 * Reads the server config JSON stored under PREF_KEY_CONFIG_JSON in the multiprocess preferences
 * and maps it with Gson onto these public fields. load and the subclass's read both go through
 * parse, and both fall back to a new instance with no fields set, so callers never get null. The
 * query methods treat null lists and blank names as absent.
 */
package com.privolor.keyboard.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.utils.CrashReporter;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.ArrayList;
import java.util.List;

/** The server config as cached by the start (ThemeService.loadContent); empty until a config was fetched. */
public class ConfigResponse {
    public static final String PREF_KEY_CONFIG_JSON = "pref_key_config_json";

    public String preview;
    public String icon;
    public List<ThemeAttrib> kb_carousel;
    public List<ThemeAttrib> you_may_like;
    public List<AppAttrib> more_lw;
    public AppAttrib pairedLW;
    public String premium_app_name;
    public String premium_app_video;
    public String premium_app_title;

    public static ConfigResponse load(Context context) {
        ConfigResponse config = parse(context, ConfigResponse.class);
        return config == null ? new ConfigResponse() : config;
    }

    static <T> T parse(Context context, Class<T> type) {
        // A missing key reads as the empty string. Malformed JSON is reported to CrashReporter and
        // makes parse return null, which load turns into an empty config.
        String json = MultiprocessPreferences.getDefaultSharedPreferences(context).getString(PREF_KEY_CONFIG_JSON, "");
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            CrashReporter.logException(e);
            return null;
        }
    }

    public boolean isEmpty() {
        // Only these four fields count, so a config holding only you_may_like, preview or icon
        // still reads as empty.
        return kb_carousel == null && more_lw == null && pairedLW == null && StringUtils.isEmpty(premium_app_name);
    }

    public boolean hasPairedLW() {
        return pairedLW != null && StringUtils.isNotEmpty(pairedLW.shortname);
    }

    public boolean hasMoreLivewallpapers() {
        return more_lw != null && !more_lw.isEmpty();
    }

    public List<ThemeAttrib> getYouMayLike() {
        // The new list is stored, so later calls return the same instance and anything added to
        // it.
        if (you_may_like == null) you_may_like = new ArrayList<>();
        return you_may_like;
    }
}
