// Stand-in for Minecraft's net.minecraft.core.MappedRegistry: a registry kept in insertion order, tags as id lists.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<Identifier, List<String>> tags = new HashMap<>();
    private final Map<Identifier, Set<T>> resolved = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        resolved.clear();
        return ref;
    }

    /** Appends entries ("ns:id" or "#ns:tag") to a tag, as a data pack tag file with replace=false does. */
    public void addToTag(TagKey<T> tag, List<String> entries) {
        tags.computeIfAbsent(tag.location(), k -> new ArrayList<>()).addAll(entries);
        resolved.clear();
    }

    @Override
    public Holder.Reference<T> getOrThrow(ResourceKey<T> k) {
        Holder.Reference<T> ref = byId.get(k.identifier());
        if (ref == null) throw new IllegalStateException("Missing key in " + key.identifier() + ": " + k.identifier());
        return ref;
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override
    public boolean isIn(TagKey<T> tag, T value) {
        Set<T> members = resolved.get(tag.location());
        return (members != null ? members : resolve(tag.location(), new ArrayList<>())).contains(value);
    }

    private Set<T> resolve(Identifier tag, List<Identifier> seen) {
        Set<T> set = resolved.get(tag);
        if (set != null) return set;
        set = Collections.newSetFromMap(new IdentityHashMap<>());
        if (!seen.contains(tag)) {
            seen.add(tag);
            for (String e : tags.getOrDefault(tag, List.of())) {
                if (e.startsWith("#")) set.addAll(resolve(Identifier.parse(e.substring(1)), seen));
                else {
                    T v = getValue(Identifier.parse(e));
                    // An entry with no registered value is silently dropped, and a tag that loops
                    // back on itself just stops; the game's tag loader reports a missing required
                    // entry or a cycle as an error.
                    if (v != null) set.add(v);
                }
            }
        }
        resolved.put(tag, set);
        return set;
    }

    public List<T> values() {
        return byId.values().stream().map(Holder.Reference::value).toList();
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }
}
