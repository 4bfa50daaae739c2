/*
 * Builds a fixed catalogue of visual effects once, when the class is first initialised, and
 * exposes each effect as a constant plus two ordered arrays: one for background overlays and one
 * for touch effects. Each static block fills a fresh VfxEffect builder with a name, an icon, a .p
 * file path, a folder and particle settings, then stores the built effect. The last block gathers
 * the constants into the arrays, so it must run after all the others. findEffect maps a stored
 * name back to an effect through those arrays, and indexOfTitle finds a title in a separate list
 * of server-side effects.
 */
package app.vfx;

import animated.wallpapers.future.clock.widget.R;

import com.privolor.livewallpaper.data.VfxServerEffect;

import java.util.List;

public class EffectPresets {

    /**
     * All ten overlay presets differ only in name, icon and paths. Each uses the shared
     * ParticleConfig.DEFAULT and is neither mirrored nor repeating. Each path is the folder plus
     * the name with a .p suffix, e.g. vfx/overlay/rain/rain_bg.p.
     */
    public static final VfxEffect autumnOverlay;
    public static final VfxEffect confettiOverlay;
    public static final VfxEffect dustOverlay;
    public static final VfxEffect petalsOverlay;
    public static final VfxEffect glitterOverlay;
    public static final VfxEffect heartsOverlay;
    public static final VfxEffect rainOverlay;
    public static final VfxEffect snowOverlay;
    public static final VfxEffect christmasOverlay;
    public static final VfxEffect starsOverlay;

    /**
     * Touch presets load their .p file from a folder under vfx/touch. Most files are named
     * particle_touch.p, but christmas and stars use christmas_touch.p and stars_touch.p. Only
     * fireworks, glass cracks and christmas get their own ParticleConfig, and the water shader
     * preset has no file at all.
     */
    public static final VfxEffect autumnTouch;
    public static final VfxEffect confettiTouch;
    public static final VfxEffect explosionTouch;
    public static final VfxEffect fireworksTouch;
    public static final VfxEffect glassCracksTouch;
    public static final VfxEffect heartsTouch;
    public static final VfxEffect moneyTouch;
    public static final VfxEffect petalsTouch;
    public static final VfxEffect smokeTouch;
    public static final VfxEffect christmasTouch;
    public static final VfxEffect starsTouch;
    public static final VfxEffect waterShaderTouch;

    /**
     * NONE sits at index 0 of both arrays. The order of each array differs from the order in which
     * the fields are declared, so an index into one array means nothing in the other or in the
     * field list.
     */
    public static final VfxEffect[] overlayEffects;
    public static final VfxEffect[] touchEffects;

    static {
        // Each block creates its own builder local, so no setting carries over from one preset to
        // the next.
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("autumn_bg");
        builder.setIconRes(R.drawable.vfx_icon_autumn_bg);
        builder.setPath("vfx/overlay/autumn/autumn_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/autumn");
        // ParticleConfig.DEFAULT is a single mutable instance holding a position, a target and the
        // remaining life. Every preset given it shares that state with the others and with
        // VfxEffect.NONE.
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        autumnOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("confetti_bg");
        builder.setIconRes(R.drawable.vfx_icon_confetti_bg);
        builder.setPath("vfx/overlay/confetti/confetti_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/confetti");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        confettiOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("dust_bg");
        builder.setIconRes(R.drawable.vfx_icon_dust_bg);
        builder.setPath("vfx/overlay/dust/dust_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/dust");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        dustOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("petals_bg");
        builder.setIconRes(R.drawable.vfx_icon_petals_bg);
        builder.setPath("vfx/overlay/petals/petals_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/petals");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        petalsOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("glitter_bg");
        builder.setIconRes(R.drawable.vfx_icon_glitter_bg);
        builder.setPath("vfx/overlay/glitter/glitter_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/glitter");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        glitterOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("hearts_bg");
        builder.setIconRes(R.drawable.vfx_icon_hearts_bg);
        builder.setPath("vfx/overlay/hearts/hearts_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/hearts");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        heartsOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("rain_bg");
        builder.setIconRes(R.drawable.vfx_icon_rain_bg);
        builder.setPath("vfx/overlay/rain/rain_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/rain");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        rainOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("snow_bg");
        builder.setIconRes(R.drawable.vfx_icon_snow_bg);
        builder.setPath("vfx/overlay/snow/snow_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/snow");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        snowOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("christmas_bg");
        builder.setIconRes(R.drawable.vfx_icon_christmas_bg);
        builder.setPath("vfx/overlay/christmas/christmas_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/christmas");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        christmasOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("stars_bg");
        builder.setIconRes(R.drawable.vfx_icon_stars_bg);
        builder.setPath("vfx/overlay/stars/stars_bg.p");
        builder.setDescription("");
        builder.setFolder("vfx/overlay/stars");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        starsOverlay = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("autumn_touch");
        builder.setIconRes(R.drawable.vfx_icon_autumn_touch);
        builder.setPath("vfx/touch/autumn/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/autumn");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        autumnTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("confetti_touch");
        builder.setIconRes(R.drawable.vfx_icon_confetti_touch);
        builder.setPath("vfx/touch/confetti/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/confetti");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        confettiTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("explosion_touch");
        builder.setIconRes(R.drawable.vfx_icon_explosion_touch);
        builder.setPath("vfx/touch/explosion/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/explosion");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        explosionTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("fireworks_touch");
        builder.setIconRes(R.drawable.vfx_icon_fireworks_touch);
        builder.setPath("vfx/touch/fireworks/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/fireworks");
        // Fireworks stay active while the position is within 200 of the target, and they start
        // with a lifetime of 1. DEFAULT uses a radius of 25 and a lifetime of 0.3.
        final ParticleConfig.ParticleConfigBuilder configBuilder = ParticleConfig.builder();
        configBuilder.setRadius(200f);
        configBuilder.setLifetime(1f);
        // build() creates a new ParticleConfig on each call, so this preset owns its state rather
        // than sharing DEFAULT's.
        builder.setParticleConfig(configBuilder.build());
        builder.setMirrored(false);
        // This is the only preset built with repeats set to true.
        builder.setRepeats(true);
        fireworksTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("glass_cracks_touch");
        builder.setIconRes(R.drawable.vfx_icon_glass_cracks_touch);
        builder.setPath("vfx/touch/glasscracks/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/glasscracks");
        final ParticleConfig.ParticleConfigBuilder configBuilder = ParticleConfig.builder();
        configBuilder.setRadius(250f);
        // Float.MAX_VALUE does not shrink under decay, because subtracting a small step from it
        // rounds back to the same float. So this config finishes only once the position is 250 or
        // more from the target.
        configBuilder.setLifetime(Float.MAX_VALUE);
        builder.setParticleConfig(configBuilder.build());
        builder.setMirrored(false);
        builder.setRepeats(false);
        glassCracksTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("hearts_touch");
        builder.setIconRes(R.drawable.vfx_icon_hearts_touch);
        builder.setPath("vfx/touch/hearts/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/hearts");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        heartsTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("money_touch");
        builder.setIconRes(R.drawable.vfx_icon_money_touch);
        builder.setPath("vfx/touch/money/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/money");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        moneyTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("petals_touch");
        builder.setIconRes(R.drawable.vfx_icon_petals_touch);
        builder.setPath("vfx/touch/petals/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/petals");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        petalsTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("smoke_touch");
        builder.setIconRes(R.drawable.vfx_icon_smoke_touch);
        builder.setPath("vfx/touch/smoke/particle_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/smoke");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        smokeTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("christmas_touch");
        builder.setIconRes(R.drawable.vfx_icon_christmas_touch);
        builder.setPath("vfx/touch/christmas/christmas_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/christmas");
        // Christmas keeps DEFAULT's 0.3 lifetime but widens the radius from 25 to 150, in an
        // instance of its own.
        final ParticleConfig.ParticleConfigBuilder configBuilder = ParticleConfig.builder();
        configBuilder.setLifetime(0.3f);
        configBuilder.setRadius(150);
        builder.setParticleConfig(configBuilder.build());
        builder.setMirrored(false);
        builder.setRepeats(false);
        christmasTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("stars_touch");
        builder.setIconRes(R.drawable.vfx_icon_stars_touch);
        builder.setPath("vfx/touch/stars/stars_touch.p");
        builder.setDescription("");
        builder.setFolder("vfx/touch/stars");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        starsTouch = builder.build();
    }

    static {
        VfxEffect.VfxEffectBuilder builder = VfxEffect.builder();
        builder.setName("water_shader_touch");
        builder.setIconRes(R.drawable.vfx_icon_water_shader_touch);
        // This is the only preset with an empty path and folder. It is also the only one that
        // calls setUsesShader, and every other preset keeps the builder's default of false.
        builder.setPath("");
        builder.setDescription("");
        builder.setFolder("");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        builder.setUsesShader(true);
        waterShaderTouch = builder.build();
    }

    static {
        // Java runs static initialisers in textual order, so this block must stay below every
        // block that assigns a field it reads.
        overlayEffects = new VfxEffect[]{
                VfxEffect.NONE,
                christmasOverlay,
                snowOverlay,
                dustOverlay,
                heartsOverlay,
                rainOverlay,
                starsOverlay,
                glitterOverlay,
                petalsOverlay,
                confettiOverlay,
                autumnOverlay
        };

        // Holds all twelve touch presets after NONE, thirteen entries in all; the overlay array
        // holds its ten presets after NONE, eleven entries in all.
        touchEffects = new VfxEffect[]{
                VfxEffect.NONE,
                christmasTouch,
                waterShaderTouch,
                fireworksTouch,
                glassCracksTouch,
                heartsTouch,
                explosionTouch,
                starsTouch,
                moneyTouch,
                smokeTouch,
                petalsTouch,
                confettiTouch,
                autumnTouch
        };
    }

    /**
     * Checks touchEffects first, then overlayEffects, comparing names with equals. The only name
     * found in both arrays is NONE's empty name, so the search order does not change the result.
     * An unknown name also yields NONE, and so does null, because String.equals returns false for
     * null.
     */
    public static VfxEffect findEffect(final String name) {
        for (final VfxEffect effect : touchEffects) {
            if (effect.name.equals(name)) {
                return effect;
            }
        }
        for (final VfxEffect effect : overlayEffects) {
            if (effect.name.equals(name)) {
                return effect;
            }
        }
        return VfxEffect.NONE;
    }

    /**
     * Returns the index of the first entry whose getTitle() equals title. A null list and a title
     * that is not found both return 0, the same as a match on the first entry, so the return value
     * alone cannot tell these cases apart.
     */
    public static int indexOfTitle(final List<VfxServerEffect> effects, final String title) {
        if (effects == null) {
            return 0;
        }
        for (int i = 0; i < effects.size(); i++) {
            if (effects.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return 0;
    }
}
