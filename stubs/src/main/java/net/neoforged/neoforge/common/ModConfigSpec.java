// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec: typed config values kept in a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /**
     * The game's spec reads no files itself; FML's config tracker loads the file and hands its
     * contents to the spec.
     */
    @Override
    public void load(Path file) {
        CommentedConfig in = null;
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file)) {
                in = new TomlParser().parse(r);
            } catch (IOException | ParsingException e) {
                in = null; // unreadable: start again from the defaults
            }
        }
        boolean changed = in == null;
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            changed |= v.load(in == null ? null : in.get(v.path));
            out.set(v.path, v.value);
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach(out::setComment);
        if (!changed) return;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            new TomlWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        /**
         * Ignores the key; the game's builder stores it as the value's translation key for the
         * config screen.
         */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), comment, def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), withRange(min, max), def, min, max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), withRange(min, max), def, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def,
                Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), comment, def,
                    o -> o instanceof List<?> l ? (List<? extends T>) l.stream().filter(elementValidator).toList() : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return List.copyOf(p);
        }

        private String withRange(Object min, Object max) {
            return (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T def;
        private final Function<Object, T> correct; // file value -> valid value, or null to use the default
        private T value;

        ConfigValue(List<String> path, String comment, T def, Function<Object, T> correct) {
            this.path = path;
            this.comment = comment;
            this.def = def;
            this.correct = correct;
            this.value = def;
        }

        /**
         * Returns the default before any load, where the game's get throws because the config is
         * not yet loaded.
         */
        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public List<String> getPath() {
            return path;
        }

        // Takes the value read from the file; true when it was absent or had to be corrected.
        private boolean load(Object raw) {
            T v = raw == null ? null : correct.apply(raw);
            value = v == null ? def : v;
            return !value.equals(raw);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean def) {
            super(path, comment, def, o -> o instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int def, int min, int max) {
            super(path, comment, def, o -> o instanceof Integer || o instanceof Long
                    ? (int) Math.max(min, Math.min(max, ((Number) o).longValue())) : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double def, double min, double max) {
            super(path, comment, def, o -> o instanceof Number n && !Double.isNaN(n.doubleValue())
                    ? Math.max(min, Math.min(max, n.doubleValue())) : null);
        }
    }
}
