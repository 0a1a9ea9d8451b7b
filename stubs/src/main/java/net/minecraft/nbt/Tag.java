// Stand-in for Minecraft's net.minecraft.nbt.Tag: a node of NBT data.
package net.minecraft.nbt;

public interface Tag {
    // NBT binary type id (1 byte ... 12 long[]).
    byte getId();

    Tag copy();
}
