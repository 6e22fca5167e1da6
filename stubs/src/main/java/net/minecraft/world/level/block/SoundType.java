// Stand-in for Minecraft's SoundType: a block's sound set, kept here by name only (sounds are not played).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GRAVEL = new SoundType("gravel");
    public static final SoundType GRASS = new SoundType("grass");
    public static final SoundType WET_GRASS = new SoundType("wet_grass");
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType METAL = new SoundType("metal");
    public static final SoundType WOOL = new SoundType("wool");
    public static final SoundType SAND = new SoundType("sand");
    public static final SoundType SNOW = new SoundType("snow");
    public static final SoundType LANTERN = new SoundType("lantern");
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block");
    public static final SoundType AZALEA_LEAVES = new SoundType("azalea_leaves");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
    public static final SoundType AMETHYST = new SoundType("amethyst");
    public static final SoundType AMETHYST_CLUSTER = new SoundType("amethyst_cluster");
    public static final SoundType VINE = new SoundType("vine");
    public static final SoundType GLOW_LICHEN = new SoundType("glow_lichen");
    public static final SoundType CAVE_VINES = new SoundType("cave_vines");

    /**
     * Only a name is kept; Minecraft's SoundType holds a volume, a pitch and the break, step,
     * place, hit and fall sounds instead.
     */
    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "SoundType{" + name + "}"; }
}
