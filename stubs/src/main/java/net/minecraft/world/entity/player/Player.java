// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named living entity with inventory, cooldowns and game mode.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameMode = GameType.SURVIVAL;

    protected Player(Level level, String name) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    protected double getEyeHeight() {
        return 1.62;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public void setGameMode(GameType mode) {
        gameMode = mode;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean canFreeze() {
        return !isSpectator();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Creative and spectator players take no damage of any kind here. In the game, damage that
        // bypasses invulnerability, such as falling into the void, still reaches a creative
        // player.
        return !isCreative() && !isSpectator() && super.hurtServer(level, source, amount);
    }

    /** Prints the death message, then respawns at the level's spawn with full health. */
    @Override
    protected void die(DamageSource source) {
        // The game leaves a dead player dead until a respawn and then creates a new player entity.
        // This stub revives the same entity on the spot and keeps its whole inventory, where the
        // game drops it unless keepInventory is set.
        Entity killer = source.getEntity();
        String key = "death.attack." + source.getMsgId();
        System.out.println((killer == null ? Component.translatable(key, getName())
                : Component.translatable(key + ".player", getName(), killer.getName())).getString());
        setHealth(getMaxHealth());
        clearFire();
        setTicksFrozen(0);
        removeAllEffects();
        resetFallDistance();
        setDeltaMovement(0, 0, 0);
        if (level() instanceof ServerLevel server) {
            BlockPos spawn = server.getRespawnData().pos();
            setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        }
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem()
                : slot == EquipmentSlot.OFFHAND ? inventory.offhand : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.offhand = stack;
        else super.setItemSlot(slot, stack);
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    public void sendOverlayMessage(Component message) {
        System.out.println("[actionbar] " + message.getString());
    }
}
