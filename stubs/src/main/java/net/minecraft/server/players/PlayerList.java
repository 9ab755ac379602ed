// Stand-in for Minecraft's PlayerList: the players online now, by name.
package net.minecraft.server.players;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getGameProfile().getName(), player);
    }

    public ServerPlayer remove(String name) {
        return players.remove(name);
    }

    public ServerPlayer getPlayerByName(String name) {
        // Names match case-sensitively here, unlike Minecraft, which ignores case.
        return players.get(name);
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getStringUUID().equals(id.toString())).findFirst().orElse(null);
    }
}
