/*
 * Tracks which effects are locked in a multiprocess preference store named by
 * KEY_LOCKABLE_VFX_LIST, with one boolean per effect under "vfx_locked_" plus its name. With no
 * stored value, an effect counts as locked exactly when it is premium. Unlocking writes false,
 * which then overrides the premium default.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.livewallpaper.data.VfxServerEffect;

import app.vfx.EffectPresets;

public class VfxLockManager {

    public static final String KEY_LOCKABLE_VFX_LIST = "vfx_unlockable";
    private static final String KEY_LOCKED_VFX_NAME_PREFIX = "vfx_locked_";

    // Reads the preset names; the values are not used.
    static {
        String snowOverlayName = EffectPresets.snowOverlay.name;
        String rainOverlayName = EffectPresets.rainOverlay.name;
        String starsOverlayName = EffectPresets.starsOverlay.name;
        String petalsOverlayName = EffectPresets.petalsOverlay.name;
        String autumnOverlayName = EffectPresets.autumnOverlay.name;
        String fireworksTouchName = EffectPresets.fireworksTouch.name;
        String heartsTouchName = EffectPresets.heartsTouch.name;
        String explosionTouchName = EffectPresets.explosionTouch.name;
        String moneyTouchName = EffectPresets.moneyTouch.name;
        String petalsTouchName = EffectPresets.petalsTouch.name;
        String autumnTouchName = EffectPresets.autumnTouch.name;
    }

    /**
     * Keyed by the effect title, so the localName passed to unlockVfx must equal that title for
     * the unlock to show here.
     */
    public static boolean isVfxLocked(Context context, VfxServerEffect vfx){

        return MultiprocessPreferences.getSharedPreferences(
                context,
                KEY_LOCKABLE_VFX_LIST
        ).getBoolean(KEY_LOCKED_VFX_NAME_PREFIX + vfx.getTitle(), vfx.isPremium());
    }

    /**
     * Only writes false; nothing here locks an effect again.
     */
    public static void unlockVfx(Context context, String localName) {

        MultiprocessPreferences.Editor store = MultiprocessPreferences.getSharedPreferences(
                context,
                KEY_LOCKABLE_VFX_LIST
        ).edit();

        store.putBoolean(KEY_LOCKED_VFX_NAME_PREFIX + localName, false);
        store.apply();
    }
}
