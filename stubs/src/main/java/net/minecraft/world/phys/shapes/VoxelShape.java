// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block's outline, kept as one box in block units.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    public final AABB box;

    public VoxelShape(AABB box) {
        this.box = box;
    }
}
