// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the status effects the mod applies.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> SLOWNESS = Holder.direct(new MobEffect());

    private MobEffects() {}
}
