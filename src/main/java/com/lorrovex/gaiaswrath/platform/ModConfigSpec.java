/*
 * Holds typed config values that are declared through Builder and read through Supplier.get.
 * Builder turns nested push/pop sections into dotted paths such as "storms.chance" and attaches
 * any pending comment to the next value defined. load reads a simple TOML subset into a map keyed
 * by those paths and parses each known value, keeping the default when a key is absent or its text
 * fails. It then writes every value back, grouped under section headers.
 */
package com.lorrovex.gaiaswrath.platform;

import com.lorrovex.gaiaswrath.GaiasWrath;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * A small stand-in for NeoForge's {@code ModConfigSpec} used on Fabric. Values can be defined
 * (with comments and ranges), read at any time via {@link Supplier#get()}, and are loaded from
 * and written back to a plain {@code .toml} file. Numeric values read from disk are clamped to
 * their range.
 */
public final class ModConfigSpec {

    /**
     * Kept in definition order, which sets both the parse order and the order of keys in the
     * rewritten file.
     */
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Loads {@code file} if present, keeps defaults for missing or unparsable values, and rewrites it (an unreadable file is left as it is). */
    public static void load(ModConfigSpec spec, Path file) {
        // Maps each dotted key to its raw right-hand text, for example "[storms]" followed by
        // "chance = 0.5" gives "storms.chance" → "0.5".
        Map<String, String> raw = new HashMap<>();
        // When the file is missing, every value keeps its default and the file is still written
        // out below.
        if (Files.exists(file)) {
            try {
                String section = "";
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String s = line.trim();
                    if (s.isEmpty() || s.startsWith("#")) continue;
                    if (s.startsWith("[") && s.endsWith("]")) {
                        section = s.substring(1, s.length() - 1).trim();
                    } else {
                        int eq = s.indexOf('=');
                        // eq > 0 skips lines that have no '=' or that start with one. Keys before
                        // any header stay unprefixed, and the whole text after '=' is kept,
                        // trailing "# note" included.
                        if (eq > 0) raw.put(section.isEmpty() ? s.substring(0, eq).trim() : section + "." + s.substring(0, eq).trim(), s.substring(eq + 1).trim());
                    }
                }
            } catch (IOException e) {
                GaiasWrath.LOG.warn("Could not read {}", file, e);
                // On a read error the method returns early, so values stay at their defaults and
                // the file is not rewritten.
                return;
            }
        }
        for (ConfigValue<?> v : spec.values) {
            String text = raw.get(v.path);
            if (text != null) {
                // Number format errors and rejected booleans or lists are RuntimeExceptions. They
                // leave that value unchanged, and the file is then rewritten with the value it
                // kept.
                try { v.parse(text); } catch (RuntimeException e) {
                    GaiasWrath.LOG.warn("Invalid value for {} in {}: {}", v.path, file, text);
                }
            }
        }
        // Rewrite the file: every known key, current (possibly corrected) value, grouped by section.
        StringBuilder out = new StringBuilder();
        // Starts as null so the first value always goes through the section check, even when it is
        // top-level "".
        String section = null;
        for (ConfigValue<?> v : spec.values) {
            int dot = v.path.lastIndexOf('.');
            // The section is everything before the last dot: "storms.chance" → "storms", and a
            // top-level "debug" → "".
            String sec = dot < 0 ? "" : v.path.substring(0, dot);
            if (!sec.equals(section)) {
                section = sec;
                // Top-level keys get no header. Each later header is preceded by a blank line.
                if (!sec.isEmpty()) out.append('\n').append('[').append(sec).append("]\n");
            }
            // Multi-line comments, such as a caller comment followed by a "Range:" line, become
            // one "# " line each.
            if (v.comment != null) for (String c : v.comment.split("\n")) out.append("\t# ").append(c).append('\n');
            out.append('\t').append(v.path.substring(dot + 1)).append(" = ").append(v.format()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            GaiasWrath.LOG.warn("Could not write {}", file, e);
        }
    }

    // ---- builder: the subset of ModConfigSpec.Builder this mod uses ----

    public static class Builder {
        /**
         * The names of the open push sections, from outermost to innermost, used as the path
         * prefix.
         */
        private final List<String> stack = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        /**
         * A pending comment is used by the next define, then cleared by add; push also clears it,
         * so a comment set just before push is discarded.
         */
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }
        /**
         * Translation keys are accepted for API compatibility and then dropped.
         */
        public Builder translation(String key) { return this; }
        public Builder push(String name) { stack.add(name); comment = null; return this; }
        /**
         * Each pop must match an earlier push; on an empty stack remove throws
         * IndexOutOfBoundsException.
         */
        public Builder pop() { stack.remove(stack.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V v) { values.add(v); comment = null; return v; }

        /**
         * With "storms" and "wind" pushed, path("speed") gives "storms.wind.speed".
         */
        private String path(String name) { return stack.isEmpty() ? name : String.join(".", stack) + "." + name; }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(path(name), comment, def));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(path(name), comment, def, min, max));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(path(name), comment, def, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> def, Predicate<Object> validator) {
            // The list's path segments are joined with dots under the current prefix. The default
            // supplier is called only once, at definition time.
            return add(new ListValue<>(path(String.join(".", path)), comment, def.get(), validator));
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    // ---- values ----

    public static abstract class ConfigValue<T> implements Supplier<T> {
        final String path;
        final String comment;
        /**
         * Starts at the default and is replaced only by a successful parse.
         */
        T value;

        ConfigValue(String path, String comment, T def) {
            this.path = path;
            this.comment = comment;
            this.value = def;
        }

        @Override
        public T get() { return value; }

        /** Sets the value from its on-disk text; throws if the text is not valid for this value. */
        abstract void parse(String text);

        /** The value's on-disk text (TOML literal for scalars, a TOML array for lists). */
        String format() { return String.valueOf(value); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String comment, boolean def) { super(path, comment, def); }
        @Override
        void parse(String text) {
            // Matching ignores case, so "TRUE" is accepted; any other text throws and the old
            // value stays.
            String t = text.toLowerCase(Locale.ROOT);
            if (!t.equals("true") && !t.equals("false")) throw new IllegalArgumentException(text);
            value = Boolean.parseBoolean(t);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;
        DoubleValue(String path, String comment, double def, double min, double max) {
            // A range line is appended to the comment, for example min 0.0 and max 1.0 give
            // "Range: 0.0 ~ 1.0".
            super(path, comment == null ? "Range: " + min + " ~ " + max : comment + "\nRange: " + min + " ~ " + max, def);
            this.min = min;
            this.max = max;
        }
        @Override
        void parse(String text) { value = Math.max(min, Math.min(max, Double.parseDouble(text))); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;
        IntValue(String path, String comment, int def, int min, int max) {
            super(path, comment == null ? "Range: " + min + " ~ " + max : comment + "\nRange: " + min + " ~ " + max, def);
            this.min = min;
            this.max = max;
        }
        @Override
        void parse(String text) { value = Math.max(min, Math.min(max, Integer.parseInt(text))); }
    }

    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> validator;
        ListValue(String path, String comment, List<? extends T> def, Predicate<Object> validator) {
            super(path, comment, def);
            this.validator = validator;
        }
        @SuppressWarnings("unchecked")
        @Override
        void parse(String text) {
            String t = text.trim();
            if (!(t.startsWith("[") && t.endsWith("]"))) throw new IllegalArgumentException(text);
            List<Object> list = new ArrayList<>();
            // Entries are split on every comma with no quote handling, and a single pair of
            // surrounding quotes is stripped. ["a", "b"] gives a and b, and [] gives an empty
            // list.
            for (String part : t.substring(1, t.length() - 1).split(",")) {
                String p = part.trim();
                if (p.isEmpty()) continue;
                if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) p = p.substring(1, p.length() - 1);
                // The validator sees the unquoted String; entries it rejects are silently left out
                // instead of failing the whole list.
                if (validator.test(p)) list.add(p);
            }
            value = (List<? extends T>) (List<?>) list;
        }
        @Override
        String format() {
            StringBuilder b = new StringBuilder("[");
            for (Object o : value) {
                // Adds a separator before every entry except the first.
                if (b.length() > 1) b.append(", ");
                // Each entry is written as its toString inside double quotes, with no escaping.
                b.append('"').append(o).append('"');
            }
            return b.append(']').toString();
        }
    }
}
