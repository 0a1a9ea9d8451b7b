// Stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition: every state of a block, one
// canonical instance per combination of property values.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class StateDefinition<O, S> {
    private final List<BlockState> states = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> byValues = new HashMap<>();

    private StateDefinition(Block owner, List<Property<?>> properties) {
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            BlockState s = new BlockState(owner, c, this);
            states.add(s);
            byValues.put(c, s);
        }
    }

    @SuppressWarnings("unchecked")
    public S any() {
        return (S) states.get(0);
    }

    BlockState lookup(Map<Property<?>, Comparable<?>> values) {
        return byValues.get(values);
    }

    public static final class Builder<O, S> {
        private final Block owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(Block owner) {
            this.owner = owner;
        }

        /**
         * Accepts duplicate properties, where the game's builder throws on a repeated property.
         */
        public Builder<O, S> add(Property<?>... ps) {
            properties.addAll(List.of(ps));
            return this;
        }

        /**
         * Takes no state factory, unlike the game's create, and always builds this package's
         * BlockState.
         */
        public StateDefinition<O, S> create() {
            return new StateDefinition<>(owner, properties);
        }
    }
}
