/*
 * Chooses which EdgeEffect kind EdgeEffectFactory.create builds.
 */
package com.ralrimex.hisab.kitab.book.flipViewAds;

public enum EdgeEffectType {
    GLOW,
    RUBBER_BAND
}
