// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: a component with siblings and styles.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) {
        return append(Component.literal(s));
    }

    public MutableComponent withStyle(ChatFormatting f) {
        styles.add(f);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... fs) {
        styles.addAll(Arrays.asList(fs));
        return this;
    }

    @Override
    public List<ChatFormatting> styles() {
        return styles;
    }

    public String getKey() {
        return key;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.siblings.addAll(siblings);
        c.styles.addAll(styles);
        return c;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : format(Language.getInstance().getOrDefault(key)));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /** Fills %s and %n$s with the arguments, as the game's translated text does. */
    private String format(String pattern) {
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                sb.append(c);
                continue;
            }
            int j = i + 1;
            int index = -1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$') {
                index = Integer.parseInt(pattern.substring(i + 1, j)) - 1;
                j++;
            } else {
                j = i + 1;
            }
            // The game's translated text accepts only %s, %n$s and %%, and on any other
            // conversion, %d included, it shows the whole pattern unfilled; this stub fills %d and
            // copies other conversions as they stand.
            char conv = pattern.charAt(j);
            if (conv == '%') sb.append('%');
            else if (conv == 's' || conv == 'd') sb.append(arg(index >= 0 ? index : next++));
            else sb.append(pattern, i, j + 1);
            i = j;
        }
        return sb.toString();
    }

    private String arg(int i) {
        // An argument index past the end gives an empty string here, while the game shows the
        // whole pattern unfilled.
        if (i >= args.length) return "";
        return args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
    }

    @Override
    public String toString() {
        return getString();
    }
}
