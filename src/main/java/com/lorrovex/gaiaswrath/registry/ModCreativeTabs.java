/*
 * Registers the mod's single creative tab through Services.register; the builder lambda is handed
 * over rather than run here, so the tab can refer to ModItems suppliers that are resolved later.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;

public final class ModCreativeTabs {

    /**
     * The icon is a supplier too, so EMERGENCY_RADIO.get() waits until the icon is first needed
     * instead of running while the tab is built.
     */
    public static final Supplier<CreativeModeTab> MAIN = Services.register(
            Registries.CREATIVE_MODE_TAB, "main",
            () -> Services.tabBuilder()
                    .title(Component.translatable("itemGroup.gaiaswrath"))
                    .icon(() -> ModItems.EMERGENCY_RADIO.get().getDefaultInstance())
                    .displayItems((params, out) -> {
                        // Items appear in the tab in the order they are accepted here, and each
                        // get() requires its item to be registered by the time the tab's contents
                        // are built.
                        out.accept(ModItems.HARBINGER.get());
                        out.accept(ModItems.EMERGENCY_RADIO.get());
                        out.accept(ModItems.SEISMOGRAPH.get());
                        out.accept(ModItems.METEORITE_FRAGMENT.get());
                        out.accept(ModItems.METEORIC_IRON_INGOT.get());
                        out.accept(ModItems.METEORIC_IRON_BLOCK.get());
                        out.accept(ModItems.METEORITE_ROCK.get());
                        out.accept(ModItems.METEORIC_IRON_ORE.get());
                        out.accept(ModItems.CHARRED_LOG.get());
                        out.accept(ModItems.VOLCANIC_ASH.get());
                    })
                    .build());

    private ModCreativeTabs() {}

    /**
     * Calling this forces class initialization, which runs MAIN's registration.
     */
    public static void init() {}
}
