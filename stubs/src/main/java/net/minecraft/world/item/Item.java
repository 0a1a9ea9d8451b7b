// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with its id, stack size, rarity and use action.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final Properties properties;
    private final String descriptionId;

    public Item(Properties properties) {
        if (properties.id == null) throw new NullPointerException("Item id not set");
        this.properties = properties;
        Identifier id = properties.id.identifier();
        descriptionId = (properties.blockPrefix ? "block." : "item.") + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public Item asItem() {
        return this;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName() {
        return Component.translatable(descriptionId);
    }

    public int getMaxStackSize() {
        return properties.maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isFoil(ItemStack stack) {
        // Always false here, where the game's item glints when the stack is enchanted.
        return false;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {};
    }

    public static class Properties {
        private int maxStackSize = 64;
        private boolean blockPrefix;
        private ResourceKey<Item> id;

        public Properties stacksTo(int max) {
            maxStackSize = max;
            return this;
        }

        /** Rarity and fire resistance change nothing the host shows or simulates. */
        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            blockPrefix = true;
            return this;
        }
    }
}
