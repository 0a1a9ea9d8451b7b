// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod and host play.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent GLASS_BREAK = register("block.glass.break");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("entity.lightning_bolt.thunder");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");
    public static final SoundEvent COW_AMBIENT = register("entity.cow.ambient");
    public static final SoundEvent GENERIC_EXPLODE = register("entity.generic.explode");

    private SoundEvents() {}

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        SoundEvent sound = SoundEvent.createVariableRangeEvent(id);
        BuiltInRegistries.SOUND_EVENT.register(id, sound);
        return sound;
    }
}
