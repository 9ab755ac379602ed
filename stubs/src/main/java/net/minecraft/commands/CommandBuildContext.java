// Stand-in for Minecraft's CommandBuildContext; argument types here read the built-in registries directly.
package net.minecraft.commands;

public class CommandBuildContext {
}
