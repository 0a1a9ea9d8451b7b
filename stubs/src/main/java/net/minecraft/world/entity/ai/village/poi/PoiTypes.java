// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiTypes: the point-of-interest types the mod asks for.
package net.minecraft.world.entity.ai.village.poi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Only the lightning rod is registered here, whereas the game registers many point-of-interest
 * types.
 */
public final class PoiTypes {
    private static final MappedRegistry<PoiType> REGISTRY = new MappedRegistry<>(Registries.POINT_OF_INTEREST_TYPE);
    static final List<Holder<PoiType>> ALL = new ArrayList<>();
    public static final ResourceKey<PoiType> LIGHTNING_ROD = register("lightning_rod");

    private PoiTypes() {}

    private static ResourceKey<PoiType> register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        Holder.Reference<PoiType> holder = REGISTRY.register(id, new PoiType(id));
        ALL.add(holder);
        return holder.key();
    }
}
