// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's copy of the player it plays as.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LocalPlayer extends Player {
    private final ServerPlayer server;

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, server.getName().getString());
        this.server = server;
        mirror();
    }

    // Host: one client tick of the player: the server player's position and motion (the integrated connection's
    // updates), and its own item cooldowns.
    public void mirror() {
        setPos(server.getX(), server.getY(), server.getZ());
        setDeltaMovement(server.getDeltaMovement());
        getCooldowns().tick();
    }

    // The integrated client sees the server player's inventory and hands.
    @Override
    public Inventory getInventory() {
        return server.getInventory();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return server.getItemBySlot(slot);
    }
}
