/*
 * Turns an effect name and type into a VfxEffect. Two names map straight to fixed results. Any
 * other name is looked up in its downloaded folder under the app files directory, where
 * vfxconfig.json gives the effect file name, a shader flag and optional cooldown values. A config
 * that fails to parse, or a null result from loading, yields VfxEffect.NONE.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;

import animated.wallpapers.future.clock.widget.R;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.privolor.keyboard.theme.utils.PackageNameUtils;

import app.vfx.EffectPresets;
import app.vfx.ParticleConfig;
import app.vfx.VfxEffect;

import java.io.File;

public class VfxEffectFactory {

    /**
     * Gson shape of vfxconfig.json.
     */
    private static class VfxConfig {
        @SerializedName("fileName")
        String fileName;

        @SerializedName("emitInSequence")
        boolean emitInSequence;

        @SerializedName("randomizeEmitters")
        boolean randomizeEmitters;

        @SerializedName("isPostProcessing")
        boolean isPostProcessing;

        @SerializedName("cooldown")
        Cooldown cooldown;
    }

    /**
     * Mapped onto particle settings: minTime becomes the lifetime and minDistance becomes the
     * radius.
     */
    private static class Cooldown {
        @SerializedName("minDistanceBetweenTouches")
        float minDistance;

        @SerializedName("minTimeBetweenTouches")
        float minTime;
    }

    /**
     * Returns null when the JSON is malformed.
     */
    private static VfxConfig loadConfig(String effectDirPath) {
        String vfxConfigJsonPath = effectDirPath + File.separator + "vfxconfig.json";

        String json = PackageNameUtils.readFile(vfxConfigJsonPath);

        Gson gson = new Gson();
        try {
            return gson.fromJson(json, VfxConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static VfxEffect createEffect(Context context, String effectName, String effectType) {
        // Example: name "rain" and type "bg" give "vfx/bg/rain" with "/" as separator, and the
        // config is read from filesDir/downloads/vfx/bg/rain/vfxconfig.json.
        String effectMetaPath = "vfx" + File.separator + effectType + File.separator + effectName;

        File filesDir = context.getFilesDir();
        String downloadDirPath = "downloads" + File.separator + effectMetaPath;
        File downloadDir = new File(filesDir, downloadDirPath);

        String absEffectPath = downloadDir.getAbsolutePath();

        // The two fixed names are checked after the path is built but before any file is read.
        if (effectName.equals("none")) {
            return VfxEffect.NONE;
        }

        if (effectName.equals("water_shader_touch")) {
            return EffectPresets.waterShaderTouch;
        }

        VfxConfig vfxConfig = loadConfig(absEffectPath);

        if (vfxConfig == null) {
            return VfxEffect.NONE;
        }

        ParticleConfig particleConfig;

        // Without a cooldown block, the effect uses the default particle settings.
        if (vfxConfig.cooldown == null) {
            particleConfig = ParticleConfig.DEFAULT;
        }
        else {
            ParticleConfig.ParticleConfigBuilder particleConfigBuilder = ParticleConfig.builder();
            particleConfigBuilder.setLifetime(vfxConfig.cooldown.minTime);
            particleConfigBuilder.setRadius(vfxConfig.cooldown.minDistance);
            particleConfig = particleConfigBuilder.build();
        }

        VfxEffect.VfxEffectBuilder effectBuilder = VfxEffect.builder();
        effectBuilder.setName(effectName);
        // Every config-built effect gets this same icon.
        effectBuilder.setIconRes(R.drawable.vfx_icon_none);
        // Path and folder use the relative effectMetaPath, not absEffectPath. For example,
        // fileName "rain.vfx" gives "vfx/bg/rain/rain.vfx".
        effectBuilder.setPath(effectMetaPath + File.separator + vfxConfig.fileName);
        effectBuilder.setFolder(effectMetaPath);
        effectBuilder.setParticleConfig(particleConfig);
        effectBuilder.setUsesShader(vfxConfig.isPostProcessing);
        return effectBuilder.build();
    }
}
