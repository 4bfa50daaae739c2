package com.privolor.livewallpaper.data;

import java.util.ArrayList;
import java.util.List;

/** The VFX list served as livewallpaper/wlw_vfx.php: {"overlay": [effect, ...], "touch": [effect, ...]}. */
public class VfxServerConfig {
    private List<VfxServerEffect> overlay = new ArrayList<>();
    private List<VfxServerEffect> touch = new ArrayList<>();

    public List<VfxServerEffect> getOverlayVfxEffects() {
        return overlay;
    }

    public List<VfxServerEffect> getTouchVfxEffects() {
        return touch;
    }
}
