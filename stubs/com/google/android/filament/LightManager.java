/* Stand-in for Filament's LightManager: the builder holds a light's settings; build() records them for the entity. */
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

/**
 * build stores this very builder, so later setters change it; Filament instead creates a native
 * light.
 */
public class LightManager {
    public enum Type { SUN, DIRECTIONAL, POINT, FOCUSED_SPOT, SPOT }

    /** Lights built so far, by entity. */
    public static final Map<Integer, Builder> lights = new HashMap<>();

    public static class Builder {
        public final Type type;
        public float intensity;
        public final float[] direction = {0f, 0f, -1f};
        public boolean castShadows;

        public Builder(Type type) {
            this.type = type;
        }

        public Builder intensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        public Builder direction(float x, float y, float z) {
            direction[0] = x;
            direction[1] = y;
            direction[2] = z;
            return this;
        }

        public Builder castShadows(boolean enable) {
            castShadows = enable;
            return this;
        }

        public void build(Engine engine, int entity) {
            lights.put(entity, this);
        }
    }
}
