// Stand-in for Minecraft's ItemArgument: an item id, such as diamond or minecraft:diamond, known to the item registry.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ItemArgument implements ArgumentType<ItemInput> {
    public static ItemArgument item(CommandBuildContext context) {
        return new ItemArgument();
    }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(String token) throws CommandSyntaxException {
        // Only a bare id is read, unlike Minecraft, which also reads bracketed item components
        // after it.
        ResourceLocation id = ResourceLocation.parse(token);
        if (!BuiltInRegistries.ITEM.containsKey(id)) throw new CommandSyntaxException("Unknown item '" + id + "'");
        return new ItemInput(BuiltInRegistries.ITEM.get(id));
    }
}
