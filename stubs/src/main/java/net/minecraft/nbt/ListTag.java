// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public final class ListTag implements Tag {
    final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        // This stub throws when a tag's type id differs from the first element's, whereas the
        // game's ListTag accepts tags of mixed types.
        if (!tags.isEmpty() && tags.get(0).getId() != tag.getId())
            throw new UnsupportedOperationException("Mixed tag types in list: " + tag.getId() + " into " + this);
        return tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public CompoundTag getCompoundOrEmpty(int i) {
        return i >= 0 && i < tags.size() && tags.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public ListTag copy() {
        ListTag l = new ListTag();
        for (Tag t : tags) l.tags.add(t.copy());
        return l;
    }

    @Override
    public String toString() {
        return tags.toString().replace(", ", ",");
    }
}
