// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: a ray trace that hit a block, or missed.
package net.minecraft.world.phys;

/**
 * A hit here keeps only a location and a miss flag, unlike Minecraft, whose BlockHitResult also
 * carries the hit face and block position.
 */
public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
