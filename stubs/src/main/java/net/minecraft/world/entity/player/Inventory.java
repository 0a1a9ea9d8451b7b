// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 slots, a selected hotbar slot and the offhand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    /** Merges into stacks of the same item, then fills empty slots; false if nothing fit. */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack s = items.get(i);
            // Only the item is compared, unlike Minecraft, which also requires equal components
            // and tries the selected slot and the offhand first.
            if (!s.isEmpty() && s.getItem() == stack.getItem()) {
                int moved = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.setCount(s.getCount() + moved);
                stack.setCount(stack.getCount() - moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                items.set(i, new ItemStack(stack.getItem(), moved));
                stack.setCount(stack.getCount() - moved);
            }
        }
        return stack.getCount() < before;
    }

    public boolean hasAnyMatching(Predicate<ItemStack> test) {
        return test.test(offhand) || items.stream().anyMatch(test);
    }

    public void clear() {
        Collections.fill(items, ItemStack.EMPTY);
        offhand = ItemStack.EMPTY;
    }
}
