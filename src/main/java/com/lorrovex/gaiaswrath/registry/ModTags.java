/*
 * Declares three block tag keys under GaiasWrath.id names; the keys only name tags, whose members
 * come from loaded tag data.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.GaiasWrath;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class ModTags {

    /**
     * A tag with no loaded entries is empty, so no block state matches it.
     */
    public static final TagKey<Block> DISASTER_IMMUNE =
            TagKey.create(Registries.BLOCK, GaiasWrath.id("disaster_immune"));
    public static final TagKey<Block> NATURAL_GROUND =
            TagKey.create(Registries.BLOCK, GaiasWrath.id("natural_ground"));
    public static final TagKey<Block> FRAGILE =
            TagKey.create(Registries.BLOCK, GaiasWrath.id("fragile"));

    private ModTags() {}
}
