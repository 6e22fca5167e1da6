// Stand-in for Minecraft's MultiPackResourceManager: the files of several packs (folders or zip/jar files holding assets/ or data/), later packs overriding earlier ones.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    /** The type folders (…/data or …/assets) of each pack, bottom first. */
    private final List<Path> roots = new ArrayList<>();
    private final List<String> packIds = new ArrayList<>();
    private final List<FileSystem> openedZips = new ArrayList<>();

    /** Packs given as folders or zip/jar files; each holds the pack type's folder at its top. */
    public MultiPackResourceManager(PackType type, List<Path> packs) {
        this.type = type;
        for (Path pack : packs) {
            try {
                Path top = pack;
                if (Files.isRegularFile(pack)) {
                    FileSystem zip = FileSystems.newFileSystem(pack);
                    openedZips.add(zip);
                    top = zip.getPath("/");
                }
                Path root = top.resolve(type.getDirectory());
                if (Files.isDirectory(root)) {
                    roots.add(root);
                    packIds.add(pack.getFileName() == null ? pack.toString() : pack.getFileName().toString());
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Can't open pack " + pack, e);
            }
        }
    }

    /** Every classpath entry (folder or jar) that has the pack type's folder, in classpath order. */
    public static MultiPackResourceManager fromClasspath(PackType type) {
        List<Path> packs = new ArrayList<>();
        try {
            var urls = MultiPackResourceManager.class.getClassLoader().getResources(type.getDirectory());
            while (urls.hasMoreElements()) {
                URI uri = urls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    String s = uri.getSchemeSpecificPart();
                    packs.add(Path.of(URI.create(s.substring(0, s.indexOf("!/")))));
                } else {
                    packs.add(Path.of(uri).getParent());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Can't list the classpath packs", e);
        }
        return new MultiPackResourceManager(type, packs.stream().distinct().toList());
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> out = new ArrayList<>();
        for (int i = 0; i < roots.size(); i++) {
            Path file = roots.get(i).resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) out.add(new Resource(packIds.get(i), () -> Files.newInputStream(file)));
        }
        return Collections.unmodifiableList(out);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (int i = 0; i < roots.size(); i++) {
            String pack = packIds.get(i);
            try (Stream<Path> namespaces = Files.list(roots.get(i))) {
                for (Path nsDir : namespaces.filter(Files::isDirectory).toList()) {
                    String ns = name(nsDir);
                    if (!ResourceLocation.isValidNamespace(ns)) continue;
                    Path dir = nsDir.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).toList()) {
                            String rel = nsDir.relativize(file).toString().replace('\\', '/');
                            if (!ResourceLocation.isValidPath(rel)) continue;
                            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ns, rel);
                            // Here .mcmeta files are listed like any other file; Minecraft's
                            // manager reads them as metadata of the file they name and leaves them
                            // out of the listing.
                            if (filter.test(id)) out.put(id, new Resource(pack, () -> Files.newInputStream(file)));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }

    private static String name(Path p) {
        String n = p.getFileName().toString();
        return n.endsWith("/") ? n.substring(0, n.length() - 1) : n;
    }

    @Override
    public void close() {
        for (FileSystem fs : openedZips) {
            try {
                fs.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
    }
}
