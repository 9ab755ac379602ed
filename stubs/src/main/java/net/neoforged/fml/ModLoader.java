// Stand-in for the NeoForge loader: reads the mod id, constructs the @Mod class and registers its @EventBusSubscriber classes.
package net.neoforged.fml;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;

public class ModLoader {
    public static void load(Path mod, IEventBus bus) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {mod.toUri().toURL()}, ModLoader.class.getClassLoader());
        Path root = Files.isDirectory(mod) ? mod : FileSystems.newFileSystem(mod).getPath("/");
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(root.resolve("META-INF/neoforge.mods.toml")));
        if (!modId.find()) throw new IllegalStateException("no modId in the neoforge.mods.toml of " + mod);
        List<Class<?>> classes = new ArrayList<>();
        for (Path file : Files.walk(root).filter(f -> f.toString().endsWith(".class")).toList()) {
            String name = root.relativize(file).toString().replace('/', '.');
            classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
        }
        for (Class<?> type : classes) {
            Mod entry = type.getAnnotation(Mod.class);
            // Only no-argument constructors here; NeoForge can also inject the mod bus.
            if (entry != null && entry.value().equals(modId.group(1))) type.getDeclaredConstructor().newInstance();
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId.group(1))) bus.register(type);
        }
    }
}
