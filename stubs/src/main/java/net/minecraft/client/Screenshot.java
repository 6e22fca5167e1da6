// Stand-in for Minecraft's Screenshot: grabs the render target as an image; nothing is drawn, so the image is plain black.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    private Screenshot() {
    }

    /** An opaque black image of the target's size. */
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage img = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++)
            for (int x = 0; x < target.width; x++)
                img.setPixelRGBA(x, y, 0xFF000000);
        return img;
    }
}
