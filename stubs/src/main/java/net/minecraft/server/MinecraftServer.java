// Stand-in for a dedicated Minecraft server with the NeoForge loader: loads one mod, posts its events, ticks, runs console lines.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final IEventBus bus = BusBuilder.builder().build();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final PlayerList playerList = new PlayerList();
    private final Path worldFolder;
    private final PrintStream console;

    /** Arguments: the mod (a jar or a classes folder), then the world folder. */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args[1]), System.out);
        server.start(Path.of(args[0]));
        // Console lines are read on their own thread and run on the tick thread between ticks
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long nextTick = System.nanoTime() + 50_000_000L;
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equals("stop")) {
                    server.stop();
                    return;
                }
                server.runLine(line);
            }
            server.tick();
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000));
        }
    }

    public MinecraftServer(Path worldFolder, PrintStream console) throws IOException {
        this.worldFolder = Files.createDirectories(worldFolder);
        this.console = console;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void start(Path mod) throws Exception {
        ModLoader.load(mod, bus);
        bus.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext()));
        bus.post(new ServerStartingEvent(this));
    }

    public void tick() {
        // Only the Post phase is posted; NeoForge fires ServerTickEvent.Pre before it on each
        // tick.
        bus.post(new ServerTickEvent.Post(this));
    }

    public void stop() {
        // Only ServerStoppingEvent is posted; NeoForge follows it with ServerStoppedEvent once
        // shutdown completes.
        bus.post(new ServerStoppingEvent());
    }

    /**
     * Runs one console line: join NAME, leave NAME, as NAME COMMAND (a player at permission level 0), or else a
     * command from the console at level 4. Gives the command's result, 0 when it is refused or no command ran.
     */
    public int runLine(String line) {
        String[] words = line.trim().split(" +", 3);
        if (words.length == 2 && words[0].equals("join")) {
            // Each join makes a new player with an empty inventory, where Minecraft restores the
            // saved player data.
            playerList.placeNewPlayer(new ServerPlayer(words[1], console));
            console.println(words[1] + " joined the game");
        } else if (words.length == 2 && words[0].equals("leave")) {
            if (playerList.remove(words[1]) != null) console.println(words[1] + " left the game");
        } else if (words.length == 3 && words[0].equals("as")) {
            ServerPlayer player = playerList.getPlayerByName(words[1]);
            if (player != null) return perform(new CommandSourceStack(this, 0, player::sendSystemMessage), words[2]);
            console.println("No player was found: " + words[1]);
        } else {
            return perform(new CommandSourceStack(this, 4, message -> console.println(message.getString())), line);
        }
        return 0;
    }

    private int perform(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.trim().replaceFirst("^/", ""), source);
        } catch (CommandSyntaxException e) {
            // A refusal is sent as a plain success message; Minecraft sends it as a failure, in
            // red.
            source.sendSuccess(() -> Component.literal(e.getMessage()), false);
            return 0;
        }
    }
}
