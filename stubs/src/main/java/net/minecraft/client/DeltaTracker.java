// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the frame's partial tick, handed to GUI layers.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = runsNormally -> 1f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
