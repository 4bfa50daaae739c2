package com.privolor.keyboard.data;

import android.content.Context;

import com.privolor.livewallpaper.data.AppAttrib;

/** Answer of api/getconfig: the live-wallpaper CDN and paired wallpaper, plus the keyboard config it is cached as. */
public class ConfigWTheme extends ConfigResponse {
    public String cdn;

    public static ConfigWTheme read(Context context) {
        ConfigWTheme config = parse(context, ConfigWTheme.class);
        return config == null ? new ConfigWTheme() : config;
    }

    public String getCdn() {
        return cdn;
    }

    public AppAttrib getPairedLW() {
        return pairedLW;
    }
}
