package de.pelderix.tinfoil.logic.statue;

/**
 * A player skin: packed ARGB pixels, row-major with stride {@code width}. Height 32 is the legacy
 * layout without left limbs and body overlays; {@code slim} means three-pixel arms.
 */
public record Skin(int width, int height, int[] argb, boolean slim) {
    /** The pixel at (u, v). */
    public int pixel(int u, int v) { return argb[v * width + u]; }
}
