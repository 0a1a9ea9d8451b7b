// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiManager: finds point-of-interest blocks by scanning.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;

/**
 * Scans every block in the cube around the position on each call, unlike Minecraft, which looks
 * points of interest up in a stored index and can filter them by occupancy.
 */
public class PoiManager {
    private final Level level;

    public PoiManager(Level level) {
        this.level = level;
    }

    /** The nearest block of a matching type within the radius; types whose block is not registered are skipped. */
    public Optional<BlockPos> findClosest(Predicate<Holder<PoiType>> type, BlockPos pos, int radius, Occupancy occupancy) {
        BlockPos best = null;
        for (Holder<PoiType> holder : PoiTypes.ALL) {
            if (!type.test(holder) || BuiltInRegistries.BLOCK.getValue(holder.value().block()) == null) continue;
            int minY = Math.max(level.getMinY(), pos.getY() - radius), maxY = Math.min(level.getMaxY(), pos.getY() + radius);
            for (BlockPos p : BlockPos.betweenClosed(new BlockPos(pos.getX() - radius, minY, pos.getZ() - radius),
                    new BlockPos(pos.getX() + radius, maxY, pos.getZ() + radius))) {
                double d = p.distSqr(pos);
                if (d <= (double) radius * radius && (best == null || d < best.distSqr(pos))
                        && holder.value().block().equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(p).getBlock()))) {
                    best = p.immutable();
                }
            }
        }
        return Optional.ofNullable(best);
    }

    public enum Occupancy { ANY }
}
