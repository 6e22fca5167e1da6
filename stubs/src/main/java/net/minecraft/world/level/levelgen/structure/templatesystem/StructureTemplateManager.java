// Stand-in for Minecraft's StructureTemplateManager: the template store handed to structure generation; the stand-in's structures read no templates from it.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
