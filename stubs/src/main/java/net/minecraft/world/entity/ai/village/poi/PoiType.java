// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiType: a kind of point of interest, by block id.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.resources.Identifier;

/**
 * Holds only a block id, unlike Minecraft's, which keeps matching block states, tickets and range.
 */
public record PoiType(Identifier block) {}
