// Stand-in for blaze3d's RenderTarget: a frame buffer reduced to its size, since nothing is drawn.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public int width;
    public int height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
