// Stand-in for Minecraft's ServerPlayer: an online player with an offline-mode UUID, an inventory of 36 one-stack slots, and drops and chat printed on the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer {
    private final GameProfile gameProfile;
    private final PrintStream console;
    public final List<ItemStack> inventory = new ArrayList<>();

    public ServerPlayer(String name, PrintStream console) {
        // An offline-mode server derives the UUID from the name, so a name keeps its UUID
        this.gameProfile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        this.console = console;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public String getStringUUID() {
        return gameProfile.id().toString();
    }

    public boolean addItem(ItemStack stack) {
        if (inventory.size() >= 36) return false;
        inventory.add(stack);
        console.println("[" + gameProfile.getName() + " received " + stack + "]");
        return true;
    }

    public void drop(ItemStack stack, boolean throwRandomly) {
        console.println("[" + gameProfile.getName() + " dropped " + stack + "]");
    }

    public void sendSystemMessage(Component message) {
        console.println("[to " + gameProfile.getName() + "] " + message.getString());
    }
}
