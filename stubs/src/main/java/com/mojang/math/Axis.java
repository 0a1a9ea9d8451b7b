// Stand-in for Minecraft's com.mojang.math.Axis: rotations about the positive X and Y axes.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis XP = deg -> new Quaternionf().rotationX((float) Math.toRadians(deg));
    Axis YP = deg -> new Quaternionf().rotationY((float) Math.toRadians(deg));

    Quaternionf rotationDegrees(float degrees);
}
