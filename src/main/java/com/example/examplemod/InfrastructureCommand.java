/*
 * Registers the "/infrastructure" command tree and turns each subcommand into one call on
 * RewardScheduler, which holds all reward state. Brigadier parses and range-checks the player,
 * item, amount and hours arguments before any handler runs. Each handler keys the player by UUID
 * string, turns the item argument into its registry id string, and then reports the outcome to the
 * command source. Handlers return 1 when something was changed or listed and 0 when nothing
 * matched. Only successful changes are broadcast to other operators, through the true flag on
 * sendSuccess; listings and misses go to the sender alone.
 */
package com.example.examplemod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.commands.arguments.item.ItemInput;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "civilianinfrastructure")
public class InfrastructureCommand {

    /**
     * The event's build context is passed to every ItemArgument so item names are resolved against
     * the registries of the server that is building the commands.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The requires check sits on the root literal, so every subcommand needs permission level
        // 2. Amount is bounded 1..RewardScheduler.MAX_AMOUNT and hours 0.1..720, so handlers never
        // see zero or negative values; 0.1 hours becomes 360,000 ms and 720 hours is 30 days.
        // "list" runs with or without a player because the literal itself also has an executes.
        dispatcher.register(
                Commands.literal("infrastructure")
                        .requires(source -> source.hasPermission(2))

                        // /infrastructure give <player> <item> <amount> <hours>
                        .then(Commands.literal("give")
                                .then(Commands.argument("target_player", EntityArgument.player())
                                        .then(Commands.argument("reward_item", ItemArgument.item(event.getBuildContext()))
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1, RewardScheduler.MAX_AMOUNT))
                                                        .then(Commands.argument("hours", DoubleArgumentType.doubleArg(0.1, 720.0))
                                                                .executes(InfrastructureCommand::runGiveCommand)
                                                        )))))

                        // /infrastructure list <player> OR /infrastructure list
                        .then(Commands.literal("list")
                                .executes(InfrastructureCommand::runListAllCommand)
                                .then(Commands.argument("target_player", EntityArgument.player())
                                        .executes(InfrastructureCommand::runListCommand)
                                ))

                        // /infrastructure remove <player> <item>
                        .then(Commands.literal("remove")
                                .then(Commands.argument("target_player", EntityArgument.player())
                                        .then(Commands.argument("reward_item", ItemArgument.item(event.getBuildContext()))
                                                .executes(InfrastructureCommand::runRemoveCommand)
                                        )))

                        // /infrastructure removeall <player>
                        .then(Commands.literal("removeall")
                                .then(Commands.argument("target_player", EntityArgument.player())
                                        .executes(InfrastructureCommand::runRemoveAllCommand)
                                ))

                        // /infrastructure pause <player>
                        .then(Commands.literal("pause")
                                .then(Commands.argument("target_player", EntityArgument.player())
                                        .executes(InfrastructureCommand::runPauseCommand)
                                ))

                        // /infrastructure unpause <player>
                        .then(Commands.literal("unpause")
                                .then(Commands.argument("target_player", EntityArgument.player())
                                        .executes(InfrastructureCommand::runUnpauseCommand)
                                ))
        );
    }

    // /infrastructure give <player> <item> <amount> <hours>
    private static int runGiveCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // EntityArgument.player() only accepts a selector resolving to exactly one player, so
        // rewards can only be assigned to a player present on the server at that moment.
        ServerPlayer player = EntityArgument.getPlayer(context, "target_player");
        ItemInput itemInput = ItemArgument.getItem(context, "reward_item");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        double hours = DoubleArgumentType.getDouble(context, "hours");

        // The stack is built only to reach its Item; just the registry id string such as
        // "minecraft:diamond" is stored, so any extra data written in the item argument is not
        // kept.
        ItemStack itemStack = itemInput.createItemStack(1, false);
        String itemId = BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString();

        // addReward first drops any entry with the same UUID and item id, so giving the same item
        // again replaces its amount and interval and restarts its timer.
        RewardScheduler.addReward(player.getStringUUID(), player.getGameProfile().getName(), itemId, amount, hours);

        // Hours are printed as a double, so 2 shows as "2.0" and 1.5 as "1.5".
        context.getSource().sendSuccess(
                () -> Component.literal("§a[Infrastructure] Assigned " + amount + "x " + itemId
                        + " to " + player.getGameProfile().getName() + " every " + hours + " hours!"), true);
        return 1;
    }

    // /infrastructure list <player>
    private static int runListCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "target_player");
        // The returned list is a fresh filtered list, so iterating it cannot clash with changes to
        // the scheduler's own list.
        List<RewardScheduler.RewardEntry> entries = RewardScheduler.getRewardsForPlayer(player.getStringUUID());

        if (entries.isEmpty()) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§e[Infrastructure] " + player.getGameProfile().getName() + " has no rewards."), false);
            return 0;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("§a[Infrastructure] Rewards for " + player.getGameProfile().getName() + ":"), false);

        for (RewardScheduler.RewardEntry entry : entries) {
            String status = entry.paused ? " §c[PAUSED]§7" : "";
            // Interval milliseconds are turned back into hours by dividing by 3,600,000; for
            // example 5,400,000 ms prints as 1.5 hours.
            String line = "§7 - " + entry.amount + "x " + entry.itemId + " every " + (entry.intervalMs / 3_600_000.0) + " hours" + status;
            // line is a new local on each pass, which lets the lambda capture it.
            context.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    // /infrastructure list
    private static int runListAllCommand(CommandContext<CommandSourceStack> context) {
        // This is a read-only view of the live list in insertion order, not sorted by player.
        List<RewardScheduler.RewardEntry> all = RewardScheduler.getAllRewards();

        if (all.isEmpty()) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§e[Infrastructure] No rewards assigned to any player."), false);
            return 0;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("§a[Infrastructure] All active rewards:"), false);

        // Starting from null makes the first entry always print a header, because equals(null) is
        // false.
        String currentPlayer = null;
        for (RewardScheduler.RewardEntry entry : all) {
            // A header is printed whenever the name differs from the previous entry's, so grouping
            // relies on adjacency: entries ordered A, B, A print three headers, A, B and A again.
            // Grouping uses the stored playerName, not the UUID.
            if (!entry.playerName.equals(currentPlayer)) {
                currentPlayer = entry.playerName;
                String playerLine = "§f" + entry.playerName + ":";
                context.getSource().sendSuccess(() -> Component.literal(playerLine), false);
            }
            String status = entry.paused ? " §c[PAUSED]§7" : "";
            String line = "§7   - " + entry.amount + "x " + entry.itemId + " every " + (entry.intervalMs / 3_600_000.0) + " hours" + status;
            context.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }

    // /infrastructure remove <player> <item>
    private static int runRemoveCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "target_player");
        ItemInput itemInput = ItemArgument.getItem(context, "reward_item");

        // The item is reduced to its registry id in the same way as in give, so the id matches the
        // string stored when the reward was assigned.
        ItemStack itemStack = itemInput.createItemStack(1, false);
        String itemId = BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString();

        // Only an entry whose UUID and item id string both match exactly is removed; addReward
        // keeps at most one such entry.
        boolean removed = RewardScheduler.removeReward(player.getStringUUID(), itemId);
        if (removed) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§a[Infrastructure] Removed " + itemId
                            + " reward from " + player.getGameProfile().getName() + "."), true);
            return 1;
        } else {
            context.getSource().sendSuccess(
                    () -> Component.literal("§c[Infrastructure] No reward found for " + itemId
                            + " on " + player.getGameProfile().getName() + "."), false);
            return 0;
        }
    }

    // /infrastructure removeall <player>
    private static int runRemoveAllCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "target_player");

        // removeAllRewards reports false when the player had no entries, which selects the "no
        // rewards" reply and return value 0.
        boolean removed = RewardScheduler.removeAllRewards(player.getStringUUID());
        if (removed) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§a[Infrastructure] Removed all rewards from "
                            + player.getGameProfile().getName() + "."), true);
            return 1;
        } else {
            context.getSource().sendSuccess(
                    () -> Component.literal("§c[Infrastructure] " + player.getGameProfile().getName()
                            + " has no rewards to remove."), false);
            return 0;
        }
    }

    // /infrastructure pause <player>
    private static int runPauseCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "target_player");

        // pauseRewards returns true only if at least one of the player's entries was still
        // running; if all were already paused it returns false and the "no active rewards" reply
        // is sent.
        boolean paused = RewardScheduler.pauseRewards(player.getStringUUID());
        if (paused) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§e[Infrastructure] Paused all rewards for "
                            + player.getGameProfile().getName() + "."), true);
            return 1;
        } else {
            context.getSource().sendSuccess(
                    () -> Component.literal("§c[Infrastructure] " + player.getGameProfile().getName()
                            + " has no active rewards to pause."), false);
            return 0;
        }
    }

    // /infrastructure unpause <player>
    private static int runUnpauseCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "target_player");

        // Unpausing restarts each paused entry's timer a full interval from now, so time spent
        // paused is never paid out.
        boolean unpaused = RewardScheduler.unpauseRewards(player.getStringUUID());
        if (unpaused) {
            context.getSource().sendSuccess(
                    () -> Component.literal("§a[Infrastructure] Unpaused all rewards for "
                            + player.getGameProfile().getName() + "."), true);
            return 1;
        } else {
            context.getSource().sendSuccess(
                    () -> Component.literal("§c[Infrastructure] " + player.getGameProfile().getName()
                            + " has no paused rewards."), false);
            return 0;
        }
    }
}
