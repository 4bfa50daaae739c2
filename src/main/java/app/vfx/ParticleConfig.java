/*
 * Tracks one effect's state: a target point, a current position and a remaining life that counts
 * down. The constructor resets the config, so it starts finished with life 0. It can become active
 * after resetLife, loses life through decay, and reports finished once life is used up or the
 * position is at least radius from the target. Both points start at positive infinity, and
 * infinity minus infinity is NaN, so while neither point is set the distance check never reports
 * far.
 */
package app.vfx;

import android.graphics.PointF;

/**
 * Tracks an effect's position against a target, with a limited lifetime.
 */
public class ParticleConfig {

    /**
     * This instance is shared by most presets and by VfxEffect.NONE, so its position, target and
     * life are common to all of them.
     */
    public static ParticleConfig DEFAULT;
    static {
        final ParticleConfigBuilder builder = builder();
        builder.setLifetime(0.3f);
        builder.setRadius(25);
        DEFAULT = builder.build();
    }

    private PointF position = new PointF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    private PointF target = new PointF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);

    private final float lifetime;
    private final float radius;

    private float life = 0;

    private static float distance(final float startX,
                                  final float startY,
                                  final float endX,
                                  final float endY) {
        final float diffX = endX - startX;
        final float diffY = endY - startY;

        return (float) Math.sqrt(diffX * diffX + diffY * diffY);
    }

    private boolean isFarFromTarget() {
        return distance(target.x, target.y, position.x, position.y) >= radius;
    }

    public static ParticleConfigBuilder builder() {
        return new ParticleConfigBuilder();
    }

    public boolean isFinished() {
        // With target (0,0), position (15,20) and radius 25, the distance is exactly 25, so the
        // config is finished even with life left. At (9,12) the distance is 15, and only life
        // decides.
        return life <= 0 || isFarFromTarget();
    }

    /**
     * Clears the position and the life but keeps the target, so the config reads as finished from
     * life 0 alone.
     */
    public void reset() {
        if (position == null) {
            position = new PointF();
        }
        position.x = Float.POSITIVE_INFINITY;
        position.y = Float.POSITIVE_INFINITY;
        life = 0;
    }

    public void setTarget(float x, float y) {
        this.target.x = x;
        this.target.y = y;
    }

    public void setPosition(float x, float y) {
        this.position.x = x;
        this.position.y = y;
    }

    public void resetLife() {
        // A lifetime of -1 means unlimited
        life = lifetime == -1 ? Float.MAX_VALUE : lifetime;
    }

    /**
     * Subtracts only while life is positive, so life can end at most one step below zero. For
     * example, 0.1 minus 0.16 leaves -0.06, and later calls leave it there.
     */
    public void decay(float tpf) {
        if (life > 0f) {
            life -= tpf;
        }
    }

    private ParticleConfig(final ParticleConfigBuilder builder) {
        lifetime = builder.lifetime;
        radius = builder.radius;
        this.reset();
    }

    public static final class ParticleConfigBuilder {
        private float lifetime = 0.3f;
        /**
         * Without setRadius the radius is infinite, and no finite distance reaches it. Such a
         * config then finishes only through life while both points are finite.
         */
        private float radius = Float.POSITIVE_INFINITY;

        public ParticleConfig build() {
            return new ParticleConfig(this);
        }

        public ParticleConfigBuilder setRadius(final float radius) {
            this.radius = radius;
            return this;
        }

        public ParticleConfigBuilder setLifetime(final float lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        private ParticleConfigBuilder() {
        }
    }
}
