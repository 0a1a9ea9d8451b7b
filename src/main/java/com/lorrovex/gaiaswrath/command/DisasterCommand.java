/*
 * Registers the /disaster command tree, which requires gamemaster permission, and implements each
 * subcommand against the DisasterManager of the command source's level. start spawns a named type
 * with optional tier, position, warning flag and intensity. random hands the choice to the
 * scheduler. stop ends one disaster and stop all ends every disaster, each either gently or "now".
 * list, info and status report to chat. Failures surface as the translatable command exceptions
 * declared at the top, and each handler returns an id or a count as its command result.
 */
package com.lorrovex.gaiaswrath.command;

import com.lorrovex.gaiaswrath.core.Disaster;
import com.lorrovex.gaiaswrath.core.DisasterManager;
import com.lorrovex.gaiaswrath.core.DisasterType;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.item.EmergencyRadioItem;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class DisasterCommand {

    private DisasterCommand() {
    }

    private static final DynamicCommandExceptionType UNKNOWN_TYPE = new DynamicCommandExceptionType(
            id -> Component.translatable("gaiaswrath.command.unknown_type", id));
    private static final DynamicCommandExceptionType UNKNOWN_ID = new DynamicCommandExceptionType(
            id -> Component.translatable("gaiaswrath.command.unknown_id", id));
    /**
     * Raised when the scheduler returns no disaster from startRandom.
     */
    private static final SimpleCommandExceptionType NO_SITE = new SimpleCommandExceptionType(
            Component.translatable("gaiaswrath.command.no_site"));

    /**
     * Suggests every registered type id, internal ones included, because start may spawn any type.
     */
    private static final SuggestionProvider<CommandSourceStack> TYPES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    DisasterTypes.all().stream().map(DisasterType::id), builder);

    /**
     * Leaves out internal types, but only in the suggestions: random still accepts any id that
     * type() can resolve.
     */
    private static final SuggestionProvider<CommandSourceStack> RANDOM_TYPES =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    DisasterTypes.all().stream().filter(t -> !t.internal()).map(DisasterType::id), builder);

    /**
     * Suggests the ids of disasters that currently exist in the source's level, so the list
     * changes as disasters come and go.
     */
    private static final SuggestionProvider<CommandSourceStack> IDS =
            (ctx, builder) -> SharedSuggestionProvider.suggest(
                    DisasterManager.get(ctx.getSource().getLevel()).disasters().stream()
                            .map(d -> String.valueOf(d.id())), builder);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("disaster")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS));

        // Each deeper argument is optional. Shorter forms fill in tier 3, the source's position,
        // warning true and intensity -1, where -1 means "pick at random". The parsers limit tier
        // to 1..7 and intensity to 0..1.
        root.then(Commands.literal("start")
                .then(Commands.argument("type", StringArgumentType.word()).suggests(TYPES)
                        .executes(ctx -> start(ctx, 3, null, true, -1f))
                        .then(Commands.argument("tier", IntegerArgumentType.integer(1, 7))
                                .executes(ctx -> start(ctx,
                                        IntegerArgumentType.getInteger(ctx, "tier"), null, true, -1f))
                                .then(Commands.argument("pos", Vec3Argument.vec3())
                                        .executes(ctx -> start(ctx,
                                                IntegerArgumentType.getInteger(ctx, "tier"),
                                                Vec3Argument.getVec3(ctx, "pos"), true, -1f))
                                        .then(Commands.argument("warning", BoolArgumentType.bool())
                                                .executes(ctx -> start(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "tier"),
                                                        Vec3Argument.getVec3(ctx, "pos"),
                                                        BoolArgumentType.getBool(ctx, "warning"), -1f))
                                                .then(Commands.argument("intensity",
                                                        FloatArgumentType.floatArg(0f, 1f))
                                                        .executes(ctx -> start(ctx,
                                                                IntegerArgumentType.getInteger(ctx, "tier"),
                                                                Vec3Argument.getVec3(ctx, "pos"),
                                                                BoolArgumentType.getBool(ctx, "warning"),
                                                                FloatArgumentType.getFloat(ctx, "intensity")))))))));

        // The bare form passes a null type, which lets the scheduler choose both type and site.
        root.then(Commands.literal("random")
                .executes(ctx -> random(ctx, null))
                .then(Commands.argument("type", StringArgumentType.word()).suggests(RANDOM_TYPES)
                        .executes(ctx -> random(ctx, StringArgumentType.getString(ctx, "type")))));

        // Ids start at 1, so the parser rejects 0 and negatives before stop runs. The trailing
        // "now" literal switches both forms to immediate removal.
        root.then(Commands.literal("stop")
                .then(Commands.literal("all").executes(ctx -> stopAll(ctx, false))
                        .then(Commands.literal("now").executes(ctx -> stopAll(ctx, true))))
                .then(Commands.argument("id", IntegerArgumentType.integer(1)).suggests(IDS)
                        .executes(ctx -> stop(ctx, false))
                        .then(Commands.literal("now").executes(ctx -> stop(ctx, true)))));

        root.then(Commands.literal("list").executes(DisasterCommand::list));
        root.then(Commands.literal("info")
                .then(Commands.argument("id", IntegerArgumentType.integer(1)).suggests(IDS)
                        .executes(DisasterCommand::info)));
        root.then(Commands.literal("status").executes(DisasterCommand::status));

        dispatcher.register(root);
    }

    /**
     * Resolves a type id or throws UNKNOWN_TYPE carrying the text that was typed.
     */
    private static DisasterType type(String id) throws CommandSyntaxException {
        return DisasterTypes.byId(id).orElseThrow(() -> UNKNOWN_TYPE.create(id));
    }

    private static int start(CommandContext<CommandSourceStack> ctx, int tier, Vec3 pos,
                             boolean warning, float intensity) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        DisasterType type = type(StringArgumentType.getString(ctx, "type"));
        ServerLevel level = src.getLevel();
        Vec3 at = pos != null ? pos : src.getPosition();
        // A negative intensity only arrives from the shorter forms, because the parser keeps
        // explicit values in 0..1. For example, "/disaster start meteor 5" gets a random nextFloat
        // in [0, 1).
        float in = intensity >= 0 ? intensity : level.getRandom().nextFloat();
        Disaster d = DisasterManager.get(level).spawn(type, at, Tier.of(tier), in, warning);
        // Passing true also reports the result to other operators. The int casts truncate toward
        // zero, so an x of -3.7 is shown as -3.
        src.sendSuccess(() -> Component.translatable("gaiaswrath.command.started",
                type.displayName(), d.magnitudeLabel(), d.id(),
                (int) at.x, (int) at.y, (int) at.z), true);
        // The new disaster's id becomes the command result.
        return d.id();
    }

    private static int random(CommandContext<CommandSourceStack> ctx, String typeId) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        DisasterType forced = typeId == null ? null : type(typeId);
        Disaster d = DisasterManager.get(src.getLevel()).scheduler().startRandom(forced);
        // A null here means the scheduler found nowhere to place a disaster.
        if (d == null) throw NO_SITE.create();
        src.sendSuccess(() -> Component.translatable("gaiaswrath.command.started",
                d.type().displayName(), d.magnitudeLabel(), d.id(),
                d.blockPos().getX(), d.blockPos().getY(), d.blockPos().getZ()), true);
        return d.id();
    }

    private static int stop(CommandContext<CommandSourceStack> ctx, boolean now) throws CommandSyntaxException {
        int id = IntegerArgumentType.getInteger(ctx, "id");
        // stop returns false when no disaster has this id. The now flag only chooses between the
        // "killed" and "stopped" messages.
        if (!DisasterManager.get(ctx.getSource().getLevel()).stop(id, now)) throw UNKNOWN_ID.create(id);
        ctx.getSource().sendSuccess(() -> now
                ? Component.translatable("gaiaswrath.command.killed", id)
                : Component.translatable("gaiaswrath.command.stopped", id), true);
        return 1;
    }

    private static int stopAll(CommandContext<CommandSourceStack> ctx, boolean now) {
        // The count of disasters affected is both reported and returned, so the result is 0 when
        // none existed.
        int n = DisasterManager.get(ctx.getSource().getLevel()).stopAll(now);
        ctx.getSource().sendSuccess(() -> Component.translatable("gaiaswrath.command.stopped_all", n), true);
        return n;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // The loop and the header count both use this one copy of the manager's collection.
        List<Disaster> list = new ArrayList<>(DisasterManager.get(src.getLevel()).disasters());
        if (list.isEmpty()) {
            src.sendSuccess(() -> Component.translatable("gaiaswrath.command.none"), false);
            // An empty list returns 0 as the command result.
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("gaiaswrath.command.list_header", list.size())
                .withStyle(ChatFormatting.GOLD), false);
        for (Disaster d : list) {
            src.sendSuccess(() -> summary(d), false);
        }
        return list.size();
    }

    /**
     * Builds one chat line such as "#4 <type> <magnitude> · <phase> (37%) 10, 64, -20". Here a
     * phase progress of 0.374 is rounded to 37, and the position is printed in its short "x, y, z"
     * form.
     */
    private static MutableComponent summary(Disaster d) {
        return Component.literal("#" + d.id() + " ").withStyle(ChatFormatting.GRAY)
                .append(d.type().displayName().withStyle(ChatFormatting.WHITE))
                .append(" ").append(d.magnitudeLabel())
                .append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                .append(d.phase().displayName().copy().withStyle(ChatFormatting.AQUA))
                .append(Component.literal(" (" + Math.round(d.phaseProgress() * 100) + "%) ")
                        .withStyle(ChatFormatting.GRAY))
                .append(Component.literal(d.blockPos().toShortString()).withStyle(ChatFormatting.DARK_GRAY));
    }

    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        int id = IntegerArgumentType.getInteger(ctx, "id");
        Disaster d = DisasterManager.get(src.getLevel()).byId(id);
        if (d == null) throw UNKNOWN_ID.create(id);

        src.sendSuccess(() -> summary(d), false);
        // Intensity is printed with two decimals (0.5 → "0.50") and the radius is rounded to a
        // whole number.
        src.sendSuccess(() -> Component.translatable("gaiaswrath.info.tier",
                d.tier().displayName(), String.format("%.2f", d.intensity()),
                Math.round(d.radius())).withStyle(ChatFormatting.GRAY), false);
        // Integer division by 20 turns ticks into whole seconds, rounded down, so 59 ticks reads
        // as 2.
        if (d.ticksUntilActive() > 0) {
            src.sendSuccess(() -> Component.translatable("gaiaswrath.radio.eta",
                    d.ticksUntilActive() / 20).withStyle(ChatFormatting.YELLOW), false);
        }
        // Only a positive parentId is reported, as the disaster that triggered this one.
        if (d.parentId() > 0) {
            src.sendSuccess(() -> Component.translatable("gaiaswrath.info.triggered_by",
                    d.parentId()).withStyle(ChatFormatting.GRAY), false);
        }
        // appendInfo fills in type-specific lines. Each line is copied before it is greyed, so the
        // components it supplied are not restyled.
        List<Component> lines = new ArrayList<>();
        d.appendInfo(lines);
        for (Component line : lines) {
            src.sendSuccess(() -> line.copy().withStyle(ChatFormatting.GRAY), false);
        }
        // The radio bulletin needs a player and is skipped for the console and command blocks.
        if (src.getPlayer() != null) {
            src.sendSuccess(() -> EmergencyRadioItem.bulletin(d, src.getPlayer()), false);
        }
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        DisasterManager m = DisasterManager.get(src.getLevel());
        // Reports the number of disasters, the mutator's pending count and its total applied count
        // in one grey line.
        src.sendSuccess(() -> Component.translatable("gaiaswrath.command.status",
                m.disasters().size(), m.mutator().pending(), m.mutator().totalApplied())
                .withStyle(ChatFormatting.GRAY), false);
        // status always returns 1, whatever the counts.
        return 1;
    }
}
