/*
 * Starts a new server over an empty temporary world before each test, loads the mod from the
 * compiled classes and joins Steve, then drives everything through console lines and ticks. Each
 * test checks command results, console text, Steve's entries as RewardScheduler returns them, his
 * inventory and the rewards file in the world folder. A payout is forced by moving an entry's
 * nextRunMs into the past and then ticking. Entries are read through static RewardScheduler
 * methods, so they outlive one server object.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the mod as the stand-in server loads it from target/classes: its bus, its dispatcher, its ticks. */
class InfrastructureTest {
    /**
     * One hour in milliseconds, the unit of intervalMs and nextRunMs: a give of 2 hours is
     * expected to store 7_200_000.
     */
    static final long HOUR = 3_600_000L;
    /**
     * JUnit makes a new empty folder for each test; the persistence test reassigns this field to
     * switch worlds.
     */
    @TempDir
    Path world;
    /**
     * run resets this buffer but ticks do not, so payout text piles up after the last command.
     */
    final ByteArrayOutputStream console = new ByteArrayOutputStream();
    MinecraftServer server;

    @BeforeEach
    void start() throws Exception {
        server = new MinecraftServer(world, new PrintStream(console, true));
        // The path is relative to the working directory, so the main classes must be compiled and
        // the tests run from the project root.
        server.start(Path.of("target/classes"));
        // Player arguments resolve only among online players, and steves() finds Steve by name.
        run("join Steve");
    }

    int run(String line) {
        console.reset();
        return server.runLine(line);
    }

    String saved() throws IOException {
        // Throws NoSuchFileException when nothing has been saved in this world yet.
        return Files.readString(world.resolve("civilianinfrastructure_rewards.json"));
    }

    RewardScheduler.RewardEntry steves() {
        // Tests change nextRunMs on this entry and expect the scheduler to act on it; an
        // offline-mode name gives the same UUID on every join.
        return RewardScheduler.getRewardsForPlayer(server.getPlayerList().getPlayerByName("Steve").getStringUUID()).get(0);
    }

    List<Integer> received() {
        // One count per stack; each stack takes a slot, so [64, 64, 22] means three slots.
        return server.getPlayerList().getPlayerByName("Steve").inventory.stream().map(ItemStack::count).toList();
    }

    void tick(int times) {
        for (int i = 0; i < times; i++) server.tick();
    }

    @Test
    void giveReplacesTheEntryForThePlayerAndItem() throws IOException {
        assertEquals(1, run("infrastructure give Steve minecraft:diamond 5 1.5"));
        assertEquals("§a[Infrastructure] Assigned 5x minecraft:diamond to Steve every 1.5 hours!\n", console.toString());
        long before = System.currentTimeMillis();
        // The slash is stripped and diamond means minecraft:diamond, so this replaces the first
        // entry.
        assertEquals(1, run("/infrastructure give Steve diamond 7 2"));
        assertEquals(1, RewardScheduler.getAllRewards().size());
        assertEquals(2 * HOUR, steves().intervalMs);
        // The replacement runs a full new interval after this command.
        assertTrue(steves().nextRunMs >= before + 2 * HOUR);
        assertTrue(saved().contains("\"amount\": 7") && !saved().contains("\"amount\": 5"));
    }

    @Test
    void listOneAndAll() {
        assertEquals(0, run("infrastructure list"));
        assertEquals("§e[Infrastructure] No rewards assigned to any player.\n", console.toString());
        run("join Alex");
        assertEquals(0, run("infrastructure list Alex"));
        run("infrastructure give Steve diamond 5 1.5");
        run("infrastructure pause Steve");
        run("infrastructure give Alex emerald 2 0.1");
        run("infrastructure give Steve bread 1 2");
        assertEquals(1, run("infrastructure list Steve"));
        // The pause reached only the diamond entry that existed then, so the later bread entry is
        // active.
        assertTrue(console.toString().endsWith(" - 5x minecraft:diamond every 1.5 hours §c[PAUSED]§7\n§7 - 1x minecraft:bread every 2.0 hours\n"));
        assertEquals(1, run("infrastructure list"));
        // The full list gives every entry its own header, in creation order, so Steve appears
        // twice around Alex's entry.
        assertEquals("§a[Infrastructure] All active rewards:\n§fSteve:\n§7   - 5x minecraft:diamond every 1.5 hours §c[PAUSED]§7\n"
                + "§fAlex:\n§7   - 2x minecraft:emerald every 0.1 hours\n§fSteve:\n§7   - 1x minecraft:bread every 2.0 hours\n",
                console.toString());
    }

    @Test
    void removeAndRemoveAll() throws IOException {
        run("infrastructure give Steve diamond 5 1");
        run("infrastructure give Steve bread 1 1");
        assertEquals(1, run("infrastructure remove Steve minecraft:diamond"));
        assertTrue(saved().contains("bread") && !saved().contains("diamond"));
        // 0, because that entry is already gone.
        assertEquals(0, run("infrastructure remove Steve diamond"));
        assertEquals(1, run("infrastructure removeall Steve"));
        // With no entries left, the file holds an empty JSON array and is not deleted.
        assertEquals("[]", saved());
        assertEquals(0, run("infrastructure removeall Steve"));
    }

    @Test
    void pausedEntriesPayNothingAndUnpauseRestartsAFullInterval() throws IOException {
        run("infrastructure give Steve diamond 5 1");
        assertEquals(1, run("infrastructure pause Steve"));
        assertTrue(saved().contains("\"paused\": true"));
        assertEquals(0, run("infrastructure pause Steve"));
        steves().nextRunMs = 0;
        tick(20);
        long before = System.currentTimeMillis();
        assertEquals(1, run("infrastructure unpause Steve"));
        // Unpausing drops the overdue backlog and sets the next run one full interval from now.
        assertTrue(steves().nextRunMs >= before + HOUR && saved().contains("\"paused\": false"));
        tick(20);
        assertEquals(List.of(), received());
        assertEquals(0, run("infrastructure unpause Steve"));
    }

    @Test
    void payoutPaysMissedIntervalsInStacksOfAtMost64() throws IOException {
        run("infrastructure give Steve diamond 50 1");
        long before = System.currentTimeMillis();
        // 2.5 hours overdue covers the runs due 2.5, 1.5 and 0.5 hours ago: 3 intervals × 50 = 150
        // diamonds, in stacks of 64, 64 and 22.
        steves().nextRunMs = before - 2 * HOUR - HOUR / 2;
        console.reset();
        tick(20);
        assertEquals(List.of(64, 64, 22), received());
        assertTrue(console.toString().contains("[to Steve] §a[Infrastructure] You received 150x minecraft:diamond (3 interval(s))!"));
        assertTrue(steves().nextRunMs >= before + HOUR && saved().contains("\"nextRunMs\": " + steves().nextRunMs));
        // A full inventory: 35 slots taken, so of 100 diamonds 64 fit and 36 are dropped
        List<ItemStack> inventory = server.getPlayerList().getPlayerByName("Steve").inventory;
        while (inventory.size() < 35) inventory.add(inventory.get(0));
        // Just over an hour overdue when the tick runs: the runs due an hour ago and now make 2
        // intervals, 100 diamonds.
        steves().nextRunMs = before - HOUR;
        tick(20);
        assertTrue(console.toString().endsWith("received 64x minecraft:diamond]\n[Steve dropped 36x minecraft:diamond]\n"
                + "[to Steve] §a[Infrastructure] You received 100x minecraft:diamond (2 interval(s))!\n"));
    }

    @Test
    void payoutsHappenOnEvery20thTickOnly() {
        run("infrastructure give Steve diamond 1 1");
        steves().nextRunMs = System.currentTimeMillis();
        // Ticks one at a time until the first payout, at most 20, which lines the test up with the
        // payout cycle.
        for (int i = 0; i < 20 && received().isEmpty(); i++) tick(1);
        steves().nextRunMs = System.currentTimeMillis();
        // Due again at once, yet 19 more ticks pay nothing; only the 20th does.
        tick(19);
        assertEquals(1, received().size());
        tick(1);
        assertEquals(2, received().size());
    }

    @Test
    void anOfflinePlayersBacklogWaitsForThePlayer() {
        run("infrastructure give Steve diamond 5 1");
        RewardScheduler.RewardEntry entry = steves();
        // The runs due 1.5 and 0.5 hours ago make 2 intervals of 5, later paid as one stack of 10.
        entry.nextRunMs = System.currentTimeMillis() - HOUR - HOUR / 2;
        long due = entry.nextRunMs;
        run("leave Steve");
        tick(20);
        // While Steve is offline, the entry is neither paid nor moved forward.
        assertEquals(due, entry.nextRunMs);
        run("join Steve");
        tick(20);
        // Rejoining creates a player with an empty inventory, so the single stack is the whole
        // backlog.
        assertEquals(List.of(10), received());
    }

    @Test
    void rewardsPersistAndStartingClearsTheOldWorld(@TempDir Path otherWorld) throws Exception {
        run("infrastructure give Steve diamond 5 1");
        // With the file deleted, only the save on stop can recreate it.
        Files.delete(world.resolve("civilianinfrastructure_rewards.json"));
        server.stop();
        assertTrue(saved().contains("minecraft:diamond"));
        start();
        assertEquals(1, run("infrastructure list Steve"));
        world = otherWorld;
        // A start over an empty world lists nothing, so the earlier world's entries are not kept.
        start();
        assertEquals(0, run("infrastructure list"));
    }

    @Test
    void onlyOperatorsRunTheCommand() {
        run("infrastructure give Steve diamond 5 1");
        for (String sub : List.of("give Steve emerald 1 1", "list", "pause Steve")) {
            // as runs the line for Steve at permission level 0; the requirement hides the command,
            // so Steve gets the unknown-command answer.
            assertEquals(0, run("as Steve /infrastructure " + sub));
            assertTrue(console.toString().startsWith("[to Steve] Unknown or incomplete command"), sub);
        }
        assertEquals(1, RewardScheduler.getAllRewards().size());
        assertFalse(steves().paused);
    }

    @Test
    void inputOutsideTheArgumentRulesIsRefusedAndStoresNothing() {
        // An amount of 5000 and an interval of 0.05 outside the argument bounds, stone missing
        // from the item registry, and Bob, who is not online.
        for (String refused : List.of("Steve diamond 5000 1", "Steve diamond 5 0.05", "Steve stone 5 1", "Bob diamond 5 1")) {
            assertEquals(0, run("infrastructure give " + refused));
            assertFalse(console.toString().isEmpty());
        }
        assertEquals(List.of(), RewardScheduler.getAllRewards());
        // A refused give saves nothing.
        assertFalse(Files.exists(world.resolve("civilianinfrastructure_rewards.json")));
    }
}
