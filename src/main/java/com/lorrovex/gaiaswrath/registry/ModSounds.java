/*
 * Registers sixteen sound events, each through reg with a dotted name that serves as both the
 * registration name and the sound id.
 */
package com.lorrovex.gaiaswrath.registry;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.platform.Services;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {

    /**
     * Though declared above the fields, reg is a method and so callable from any static
     * initializer; createVariableRangeEvent gives the sound no fixed range, so how far it carries
     * follows the volume it is played at.
     */
    private static Supplier<SoundEvent> reg(String name) {
        return Services.register(Registries.SOUND_EVENT, name,
                () -> SoundEvent.createVariableRangeEvent(GaiasWrath.id(name)));
    }

    public static final Supplier<SoundEvent> RUMBLE = reg("earthquake.rumble");
    public static final Supplier<SoundEvent> CRACK = reg("earthquake.crack");
    public static final Supplier<SoundEvent> WIND = reg("wind.loop");
    public static final Supplier<SoundEvent> GUST = reg("wind.gust");
    /**
     * Field names need not match ids: WAVE registers "tsunami.roar" and GUST "wind.gust", and
     * anything looking a sound up by id must use these strings.
     */
    public static final Supplier<SoundEvent> WAVE = reg("tsunami.roar");
    public static final Supplier<SoundEvent> METEOR_WHOOSH = reg("meteor.whoosh");
    public static final Supplier<SoundEvent> IMPACT = reg("meteor.impact");
    public static final Supplier<SoundEvent> ERUPTION = reg("volcano.eruption");
    public static final Supplier<SoundEvent> VOLCANO_RUMBLE = reg("volcano.rumble");
    public static final Supplier<SoundEvent> SLIDE = reg("landslide.slide");
    public static final Supplier<SoundEvent> AVALANCHE = reg("avalanche.slide");
    public static final Supplier<SoundEvent> HAIL = reg("hail.impact");
    public static final Supplier<SoundEvent> ALERT = reg("radio.alert");
    public static final Supplier<SoundEvent> STATIC = reg("radio.static");
    public static final Supplier<SoundEvent> COLLAPSE = reg("sinkhole.collapse");
    public static final Supplier<SoundEvent> FIRE_ROAR = reg("wildfire.roar");

    private ModSounds() {}

    public static void init() {}
}
