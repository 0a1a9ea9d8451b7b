// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of using an item or block.
package net.minecraft.world;

public interface InteractionResult {
    InteractionResult SUCCESS = Kind.SUCCESS;
    InteractionResult PASS = Kind.PASS;
    InteractionResult FAIL = Kind.FAIL;

    default boolean consumesAction() {
        return this == SUCCESS;
    }

    enum Kind implements InteractionResult { SUCCESS, PASS, FAIL }
}
