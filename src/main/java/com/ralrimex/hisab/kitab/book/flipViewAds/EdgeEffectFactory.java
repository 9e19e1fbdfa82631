package com.ralrimex.hisab.kitab.book.flipViewAds;

/**
 * Class used for creating {@link EdgeEffect}
 */
public class EdgeEffectFactory {
    /**
     * Creates the {@link EdgeEffect} for the specified {@code flipView} and {@code type}
     * @param flipView The {@link FlipView} for which to create the edge effect
     * @param type The {@link EdgeEffectType} of the edge effect
     * @return The {@link EdgeEffect} for the {@code flipView} and {@code type}
     */
    static EdgeEffect create(FlipView flipView, EdgeEffectType type) {
        // Each call builds a new instance, so views never share an effect. A null type makes the
        // switch throw NullPointerException.
        EdgeEffect edgeEffect = null;
        switch (type) {
            case GLOW:
                edgeEffect = new GlowEdgeEffect(flipView);
                break;
            case RUBBER_BAND:
                edgeEffect = new RubberBandEdgeEffect();
                break;
        }

        return edgeEffect;
    }
}
