/*
 * Keeps a list of timed item rewards in memory, pays them out from the server tick and persists
 * the list as pretty-printed JSON in the world folder. Server start sets savePath and loads the
 * file; the tick handler, each mutating call and server stop write the whole list back. All
 * methods share the static rewards list and savePath, so saving depends on onServerStarting having
 * run first. On every 20th tick, wall-clock time is compared with each entry's nextRunMs, and an
 * online player receives amount times the number of elapsed intervals.
 */
package com.example.examplemod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "civilianinfrastructure")
public class RewardScheduler {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared by every method and iterated in insertion order; addReward keeps at most one entry
     * per UUID and item id pair.
     */
    private static final List<RewardEntry> rewards = new ArrayList<>();
    /**
     * Null until onServerStarting resolves it inside the current world folder.
     */
    private static Path savePath;
    /**
     * Counts server ticks since class load and is never reset; only its remainder modulo 20
     * matters.
     */
    private static int tickCounter = 0;

    /**
     * Upper bound per interval, enforced by the give command's amount argument.
     */
    public static final int MAX_AMOUNT = 1000;

    /**
     * Gson reads and writes these public fields by name. nextRunMs is an absolute
     * epoch-millisecond deadline from System.currentTimeMillis, and intervalMs is the gap added
     * after each payout.
     */
    public static class RewardEntry {
        public String playerUUID;
        public String playerName;
        public String itemId;
        public int amount;
        public long intervalMs;
        public long nextRunMs;
        public boolean paused;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        savePath = event.getServer().getWorldPath(LevelResource.ROOT).resolve("civilianinfrastructure_rewards.json");
        loadRewards();
        CivilianInfrastructure.LOGGER.info("[Infrastructure] Loaded {} reward(s) from disk.", rewards.size());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        saveRewards();
        CivilianInfrastructure.LOGGER.info("[Infrastructure] Saved {} reward(s) to disk.", rewards.size());
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // At the usual 20 ticks per second this runs about once a second, so a payout can land up
        // to about a second after its deadline.
        if (tickCounter % 20 != 0) return;

        long now = System.currentTimeMillis();
        MinecraftServer server = event.getServer();
        boolean changed = false;

        for (RewardEntry entry : rewards) {
            if (entry.paused) continue;
            if (now < entry.nextRunMs) continue;

            // For example, with intervalMs 3,600,000, nextRunMs 1,000,000 and now 8,300,000:
            // 7,300,000 / 3,600,000 = 2, plus 1 gives 3 intervals. A due entry always counts at
            // least one.
            long missedIntervals = (now - entry.nextRunMs) / entry.intervalMs + 1;
            // Only online players are found; for an offline player the lookup yields null.
            ServerPlayer player = server.getPlayerList().getPlayer(UUID.fromString(entry.playerUUID));

            if (player != null) {
                // Hand out the total in stacks of at most 64
                int totalAmount = (int)(entry.amount * missedIntervals);
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.itemId));

                while (totalAmount > 0) {
                    int stackSize = Math.min(totalAmount, 64);
                    ItemStack stack = new ItemStack(item, stackSize);
                    // A stack that does not fit in the inventory is dropped at the player's feet
                    if (!player.addItem(stack)) player.drop(stack, false);
                    totalAmount -= stackSize;
                }

                player.sendSystemMessage(
                        Component.literal("§a[Infrastructure] You received " +
                                entry.amount * missedIntervals + "x " + entry.itemId +
                                " (" + missedIntervals + " interval(s))!"));

                // The next deadline is measured from now, not from the old deadline, so catch-up
                // intervals are paid in one batch and the schedule shifts to the payout time.
                entry.nextRunMs = now + entry.intervalMs;
            } else {
                // Player offline: nextRunMs is not advanced, so intervals keep
                // accumulating until the player is online again
                CivilianInfrastructure.LOGGER.info("[Infrastructure] {} is offline, {} interval(s) pending.",
                        entry.playerName, missedIntervals);
            }
            // changed is also set for offline players, so the file is rewritten on each check
            // while any due entry waits for its player.
            changed = true;
        }

        if (changed) saveRewards();
    }

    public static void addReward(String playerUUID, String playerName, String itemId, int amount, double hours) {
        rewards.removeIf(r -> r.playerUUID.equals(playerUUID) && r.itemId.equals(itemId));

        RewardEntry entry = new RewardEntry();
        entry.playerUUID = playerUUID;
        entry.playerName = playerName;
        entry.itemId = itemId;
        entry.amount = amount;
        // Hours are converted to milliseconds and truncated to a long; for example 1.5 hours
        // becomes 5,400,000 ms.
        entry.intervalMs = (long)(hours * 3600.0 * 1000.0);
        // The first payout comes one full interval after assignment, not immediately.
        entry.nextRunMs = System.currentTimeMillis() + entry.intervalMs;
        entry.paused = false;

        rewards.add(entry);
        saveRewards();
    }

    public static boolean removeReward(String playerUUID, String itemId) {
        boolean removed = rewards.removeIf(r -> r.playerUUID.equals(playerUUID) && r.itemId.equals(itemId));
        if (removed) saveRewards();
        return removed;
    }

    public static boolean removeAllRewards(String playerUUID) {
        boolean removed = rewards.removeIf(r -> r.playerUUID.equals(playerUUID));
        if (removed) saveRewards();
        return removed;
    }

    public static boolean pauseRewards(String playerUUID) {
        boolean found = false;
        for (RewardEntry entry : rewards) {
            if (entry.playerUUID.equals(playerUUID) && !entry.paused) {
                entry.paused = true;
                found = true;
            }
        }
        if (found) saveRewards();
        return found;
    }

    public static boolean unpauseRewards(String playerUUID) {
        boolean found = false;
        for (RewardEntry entry : rewards) {
            if (entry.playerUUID.equals(playerUUID) && entry.paused) {
                entry.paused = false;
                // Reset so they don't immediately get a batch of intervals
                entry.nextRunMs = System.currentTimeMillis() + entry.intervalMs;
                found = true;
            }
        }
        if (found) saveRewards();
        return found;
    }

    /**
     * The list is new, but it holds the same entry objects as the scheduler.
     */
    public static List<RewardEntry> getRewardsForPlayer(String playerUUID) {
        return rewards.stream()
                .filter(r -> r.playerUUID.equals(playerUUID))
                .collect(Collectors.toList());
    }

    public static List<RewardEntry> getAllRewards() {
        // A read-only view of the live list, so later adds and removals show through it.
        return Collections.unmodifiableList(rewards);
    }

    private static void loadRewards() {
        // Drop rewards left over from a previously loaded world
        rewards.clear();
        // With no file yet, the scheduler starts with an empty list.
        if (!Files.exists(savePath)) return;
        try (Reader reader = Files.newBufferedReader(savePath)) {
            // An empty file makes Gson return null, which the check below turns into an empty
            // list.
            RewardEntry[] entries = GSON.fromJson(reader, RewardEntry[].class);
            if (entries != null) {
                Collections.addAll(rewards, entries);
            }
        } catch (IOException e) {
            CivilianInfrastructure.LOGGER.error("[Infrastructure] Failed to load rewards file.", e);
        }
    }

    private static void saveRewards() {
        try (Writer writer = Files.newBufferedWriter(savePath)) {
            // The writer truncates the file, so each save replaces it with the full current list.
            GSON.toJson(rewards, writer);
        } catch (IOException e) {
            CivilianInfrastructure.LOGGER.error("[Infrastructure] Failed to save rewards file.", e);
        }
    }
}
