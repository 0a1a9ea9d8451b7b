// Stand-in host part: does what NeoForge and the integrated server do around the mod (load it, fire its
// registration events, start the world with one operator player and the client, tick, run commands, save, stop).
// Shared by the launcher and the tests.
package standin;

import com.lorrovex.gaiaswrath.platform.GaiasWrathNeo;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host {
    private static IEventBus modBus;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;
    public final Commands commands = new Commands();

    /** Loads the mod once per process, as NeoForge does: configs from configDir, registries, payloads. */
    public static synchronized void bootMod(Path configDir) {
        if (modBus != null) return;
        modBus = new EventBus();
        new GaiasWrathNeo(modBus, new ModContainer("gaiaswrath", configDir));
        for (ResourceKey<? extends Registry<?>> key : List.of(Registries.SOUND_EVENT, Registries.BLOCK, Registries.ITEM,
                Registries.ENTITY_TYPE, Registries.PARTICLE_TYPE, Registries.CREATIVE_MODE_TAB))
            modBus.post(new RegisterEvent(key));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientPayloadHandlersEvent());
    }

    /** Starts the integrated server on a world folder, with one operator player at the spawn, and its client. */
    public Host(Path worldDir) {
        server = new MinecraftServer(worldDir, 0L);
        level = server.overworld();
        player = new ServerPlayer(server, level, "Dev");
        BlockPos spawn = level.getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(player);
        for (int i = 0; i < 6; i++) {
            Cow cow = EntityTypes.COW.create(level, EntitySpawnReason.NATURAL);
            int x = 6 + i * 2, z = -8 + i * 3;
            cow.setPos(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
            level.addFreshEntity(cow);
        }
        PacketDistributor.serverPlayer = () -> player;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new LevelEvent.Load(level));
        client = Minecraft.start(modBus, level, player);
    }

    /** One server tick (the level, then the mod's level-tick listeners) followed by one client tick. */
    public void tick() {
        level.tick();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        client.tick();
    }

    public void command(String line) {
        commands.performPrefixedCommand(new CommandSourceStack(player, 4), line);
    }

    /** The player holds the item in the main hand and uses it, on the server then the client, where not cooling down. */
    public void use(Item item) {
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        if (!player.getCooldowns().isOnCooldown(stack)) item.use(level, player, InteractionHand.MAIN_HAND);
        if (!client.player.getCooldowns().isOnCooldown(stack)) item.use(client.level, client.player, InteractionHand.MAIN_HAND);
    }

    /** The player places a block, with block updates. */
    public void place(Block block, BlockPos pos) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** The player uses (right-clicks) a block with an empty hand. */
    public void useBlock(BlockPos pos) {
        level.getBlockState(pos).useWithoutItem(level, pos, player, new BlockHitResult(Vec3.atBottomCenterOf(pos), false));
    }

    public void save() {
        level.getDataStorage().saveAll();
    }

    /** Saves, logs the client out, unloads the level and stops the server. */
    public void stop() {
        save();
        client.disconnect();
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }
}
