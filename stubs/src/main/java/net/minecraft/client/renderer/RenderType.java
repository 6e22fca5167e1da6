// Stand-in for Minecraft's RenderType: a named way of drawing vertices; here only its name.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines");

    private final String name;

    protected RenderType(String name) {
        this.name = name;
    }

    /** Coloured lines with normals, as for leads and strings. */
    public static RenderType lines() {
        return LINES;
    }

    @Override
    public String toString() {
        return name;
    }
}
