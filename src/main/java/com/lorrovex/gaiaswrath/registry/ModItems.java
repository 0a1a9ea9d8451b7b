/*
 * Registers the mod's plain, special and block items through Services.register, each via the item
 * or blockItem helper. Both helpers wrap the caller's properties supplier in a factory that stamps
 * the item id onto those properties before the item is constructed. The block item fields read
 * ModBlocks suppliers, so initializing this class also initializes ModBlocks.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.item.EmergencyRadioItem;
import com.lorrovex.gaiaswrath.item.HarbingerItem;
import com.lorrovex.gaiaswrath.platform.Services;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;

public final class ModItems {

    public static final Supplier<Item> METEORITE_FRAGMENT =
            item("meteorite_fragment", Item::new,
                    () -> new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final Supplier<Item> METEORIC_IRON_INGOT =
            item("meteoric_iron_ingot", Item::new,
                    () -> new Item.Properties().rarity(Rarity.UNCOMMON));

    /**
     * Stacks to one; the generic item helper keeps this supplier typed as EmergencyRadioItem
     * rather than plain Item.
     */
    public static final Supplier<EmergencyRadioItem> EMERGENCY_RADIO =
            item("emergency_radio", EmergencyRadioItem::new,
                    () -> new Item.Properties().stacksTo(1));

    /**
     * Fire resistance is layered by the fireResistant helper onto a single-stack, epic-rarity
     * base.
     */
    public static final Supplier<HarbingerItem> HARBINGER =
            item("harbinger", HarbingerItem::new,
                    () -> fireResistant(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    // Block items
    public static final Supplier<BlockItem> METEORITE_ROCK =
            blockItem("meteorite_rock", ModBlocks.METEORITE_ROCK, Item.Properties::new);

    public static final Supplier<BlockItem> METEORIC_IRON_ORE =
            blockItem("meteoric_iron_ore", ModBlocks.METEORIC_IRON_ORE, Item.Properties::new);

    public static final Supplier<BlockItem> METEORIC_IRON_BLOCK =
            blockItem("meteoric_iron_block", ModBlocks.METEORIC_IRON_BLOCK,
                    () -> new Item.Properties().rarity(Rarity.UNCOMMON));

    public static final Supplier<BlockItem> CHARRED_LOG =
            blockItem("charred_log", ModBlocks.CHARRED_LOG, Item.Properties::new);

    public static final Supplier<BlockItem> VOLCANIC_ASH =
            blockItem("volcanic_ash", ModBlocks.VOLCANIC_ASH, Item.Properties::new);

    public static final Supplier<BlockItem> SEISMOGRAPH =
            blockItem("seismograph", ModBlocks.SEISMOGRAPH, Item.Properties::new);

    private ModItems() {}

    public static void init() {}

    private static Item.Properties fireResistant(Item.Properties p) {
        return p.fireResistant();
    }

    /**
     * Mutates and returns the same properties object; the id is GaiasWrath.id(name) in the item
     * registry, matching the name the item is registered under.
     */
    private static Item.Properties withId(Item.Properties p, String name) {
        p.setId(ResourceKey.create(Registries.ITEM, GaiasWrath.id(name)));
        return p;
    }

    /**
     * props.get() runs inside the factory, so each construction starts from the properties the
     * supplier returns; withId runs before factory.apply so the item's constructor already sees
     * the id.
     */
    private static <I extends Item> Supplier<I> item(String name,
                                                     Function<Item.Properties, I> factory,
                                                     Supplier<Item.Properties> props) {
        return Services.register(Registries.ITEM, name,
                () -> factory.apply(withId(props.get(), name)));
    }

    private static Supplier<BlockItem> blockItem(String name, Supplier<? extends Block> block,
                                                  Supplier<Item.Properties> props) {
        // The block supplier is read only inside this factory, so its block must be registered
        // before the item is created; useBlockDescriptionPrefix makes the item's name key follow
        // the block's.
        return Services.register(Registries.ITEM, name, () -> {
            Item.Properties p = withId(props.get(), name);
            p.useBlockDescriptionPrefix();
            return new BlockItem(block.get(), p);
        });
    }
}
