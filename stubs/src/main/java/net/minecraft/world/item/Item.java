// Stand-in for Minecraft's Item: one kind of item; its id lives in BuiltInRegistries.ITEM.
package net.minecraft.world.item;

public class Item {
}
