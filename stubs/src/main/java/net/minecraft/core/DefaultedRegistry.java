// Stand-in for Minecraft's DefaultedRegistry: values by id, the default key's value for an unknown id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A class filled by register, unlike Minecraft's DefaultedRegistry, which is an interface.
 */
public class DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey) {
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    public void register(String id, T value) {
        byKey.put(ResourceLocation.parse(id), value);
    }

    public boolean containsKey(ResourceLocation id) {
        return byKey.containsKey(id);
    }

    public T get(ResourceLocation id) {
        return byKey.getOrDefault(id, byKey.get(defaultKey));
    }

    public ResourceLocation getKey(T value) {
        return byKey.keySet().stream().filter(id -> byKey.get(id) == value).findFirst().orElse(defaultKey);
    }
}
