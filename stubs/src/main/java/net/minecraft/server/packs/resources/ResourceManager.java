// Stand-in for Minecraft's ResourceManager: finds the files of the loaded packs by id, and lists those under a folder.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Every pack's copy of the file, bottom pack first. */
    List<Resource> getResourceStack(ResourceLocation id);

    /** The files under the folder {@code path} of every namespace whose id passes the filter, top pack winning. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
