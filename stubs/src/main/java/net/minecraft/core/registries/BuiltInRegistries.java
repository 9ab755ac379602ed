// Stand-in for Minecraft's BuiltInRegistries: a handful of vanilla items.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>("air");

    static {
        // Other vanilla ids, stone included, are unknown here.
        for (String id : new String[] {"air", "diamond", "emerald", "iron_ingot", "gold_ingot", "bread", "cobblestone"}) {
            ITEM.register(id, new Item());
        }
    }
}
