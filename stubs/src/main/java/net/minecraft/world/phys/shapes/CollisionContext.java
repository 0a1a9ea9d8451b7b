// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext: who asks for a shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        // Gives a new object on each call, unlike Minecraft, which returns one shared empty
        // context.
        return new CollisionContext() {};
    }
}
