/* Stand-in for Filament's ColorGrading: holds the contrast and tone mapping it was built with. */
package com.google.android.filament;

/**
 * Holds plain values; build ignores its engine, where Filament creates a native grading.
 */
public class ColorGrading {
    public enum ToneMapping { LINEAR, ACES_LEGACY, ACES, FILMIC, DISPLAY_RANGE }

    public final float contrast;
    public final ToneMapping toneMapping;

    ColorGrading(float contrast, ToneMapping toneMapping) {
        this.contrast = contrast;
        this.toneMapping = toneMapping;
    }

    public static class Builder {
        private float contrast = 1f;
        private ToneMapping toneMapping = ToneMapping.ACES_LEGACY;

        public Builder contrast(float contrast) {
            this.contrast = contrast;
            return this;
        }

        public Builder toneMapping(ToneMapping toneMapping) {
            this.toneMapping = toneMapping;
            return this;
        }

        public ColorGrading build(Engine engine) {
            return new ColorGrading(contrast, toneMapping);
        }
    }
}
