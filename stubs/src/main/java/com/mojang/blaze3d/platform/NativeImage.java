// Stand-in for blaze3d's NativeImage: an RGBA image held in a Java array, writable as a PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    /**
     * The clear flag is ignored. The Java array starts zeroed either way.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }

    public void writeToFile(Path file) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int abgr = pixels[y * width + x];
                int argb = (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
                img.setRGB(x, y, argb);
            }
        }
        if (!javax.imageio.ImageIO.write(img, "png", file.toFile())) throw new IOException("No PNG writer");
    }

    /**
     * Frees nothing, whereas blaze3d's NativeImage releases native memory here.
     */
    @Override
    public void close() {
    }
}
