/*
 * Describes one visual effect as public, mutable fields filled once from a builder: a name, a .p
 * file path and its folder, a ParticleConfig and three flags. The builder starts with null
 * strings, a null config and false flags, so any setter that is not called leaves that default in
 * the built effect. NONE is built here with empty strings and ParticleConfig.DEFAULT, and isNone
 * recognises it.
 */
package app.vfx;

import animated.wallpapers.future.clock.widget.R;

/**
 * A VFX effect: either a particle effect (.p file) or a shader-based effect.
 */
public class VfxEffect {

    /**
     * Setting up NONE reads ParticleConfig.DEFAULT, which makes ParticleConfig run its own static
     * setup first.
     */
    public static final VfxEffect NONE;
    static {
        final VfxEffectBuilder builder = builder();
        builder.setName("");
        builder.setIconRes(R.drawable.vfx_icon_none);
        builder.setPath("");
        builder.setDescription("");
        builder.setFolder("");
        builder.setParticleConfig(ParticleConfig.DEFAULT);
        builder.setMirrored(false);
        builder.setRepeats(false);
        builder.setUsesShader(false);
        NONE = builder.build();
    }

    public String name;

    /** Path of the .p effect file. */
    public String path;

    public String folder;

    public boolean repeats;

    public ParticleConfig particleConfig;
    public boolean mirrored;
    public boolean usesShader;

    public static VfxEffectBuilder builder() {
        return new VfxEffectBuilder();
    }

    public boolean isNone() {
        // VfxEffect declares no equals, so this is Object's identity check. Only the NONE instance
        // itself counts, not another effect built with the same empty values.
        return NONE.equals(this);
    }

    private VfxEffect(final VfxEffectBuilder effectBuilder) {
        name = effectBuilder.name;
        path = effectBuilder.path;
        folder = effectBuilder.folder;
        // The config reference is stored as given, so effects built with the same ParticleConfig
        // share its position, target and life.
        particleConfig = effectBuilder.particleConfig;
        mirrored = effectBuilder.mirrored;
        repeats = effectBuilder.repeats;
        usesShader = effectBuilder.usesShader;
    }

    public static final class VfxEffectBuilder {
        private int iconRes;
        private String name;
        private String path;
        private String description;
        private String folder;
        private ParticleConfig particleConfig;
        private boolean mirrored;
        private boolean repeats;
        private boolean usesShader;

        public VfxEffectBuilder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public VfxEffect build() {
            return new VfxEffect(this);
        }

        public VfxEffectBuilder setParticleConfig(final ParticleConfig particleConfig) {
            this.particleConfig = particleConfig;
            return this;
        }

        public VfxEffectBuilder setPath(final String path) {
            this.path = path;
            return this;
        }

        public VfxEffectBuilder setRepeats(final boolean repeats) {
            this.repeats = repeats;
            return this;
        }

        public VfxEffectBuilder setIconRes(final int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public VfxEffectBuilder setFolder(final String folder) {
            this.folder = folder;
            return this;
        }

        public VfxEffectBuilder setUsesShader(final boolean usesShader) {
            this.usesShader = usesShader;
            return this;
        }

        public VfxEffectBuilder setName(final String name) {
            this.name = name;
            return this;
        }

        public VfxEffectBuilder setMirrored(final boolean mirrored) {
            this.mirrored = mirrored;
            return this;
        }

        private VfxEffectBuilder() {
        }
    }
}
