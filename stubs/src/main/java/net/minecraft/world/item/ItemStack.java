// Stand-in for Minecraft's ItemStack: a count of one item.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public record ItemStack(Item item, int count) {
    public Item getItem() {
        return item;
    }

    @Override
    public String toString() {
        return count + "x " + BuiltInRegistries.ITEM.getKey(item);
    }
}
