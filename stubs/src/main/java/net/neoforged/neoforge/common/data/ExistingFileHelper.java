// Stand-in for NeoForge's ExistingFileHelper: answers whether a resource exists in the given resource folders, on the classpath or among generated files.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

/**
 * A resource {@code ns:path} of a type exists when {@code <root>/<assets|data>/<ns>/<prefix>/<path><suffix>}
 * is a file under one of the roots, a classpath resource, or was generated earlier in this run.
 * A disabled helper answers true for everything.
 */
public class ExistingFileHelper {
    private final List<Path> roots;
    private final boolean enabled;
    private final Set<String> generated = new HashSet<>();

    public ExistingFileHelper(Collection<Path> roots, boolean enabled) {
        this.roots = List.copyOf(roots);
        this.enabled = enabled;
    }

    public boolean exists(ResourceLocation loc, ResourceType type) {
        return exists(loc, type.packType, type.suffix, type.prefix);
    }

    public boolean exists(ResourceLocation loc, PackType packType, String suffix, String prefix) {
        if (!enabled) return true;
        String rel = packType.getDirectory() + "/" + loc.getNamespace() + "/"
                + (prefix.isEmpty() ? "" : prefix + "/") + loc.getPath() + suffix;
        if (generated.contains(rel)) return true;
        for (Path root : roots)
            if (Files.isRegularFile(root.resolve(rel))) return true;
        return ExistingFileHelper.class.getClassLoader().getResource(rel) != null;
    }

    /** Records a resource written by a provider of this run, so later lookups find it. */
    public void trackGenerated(ResourceLocation loc, ResourceType type) {
        generated.add(type.packType.getDirectory() + "/" + loc.getNamespace() + "/"
                + (type.prefix.isEmpty() ? "" : type.prefix + "/") + loc.getPath() + type.suffix);
    }

    /** A kind of resource: its pack type, file suffix and folder. */
    public static class ResourceType {
        final PackType packType;
        final String suffix;
        final String prefix;

        public ResourceType(PackType packType, String suffix, String prefix) {
            this.packType = packType;
            this.suffix = suffix;
            this.prefix = prefix;
        }
    }
}
