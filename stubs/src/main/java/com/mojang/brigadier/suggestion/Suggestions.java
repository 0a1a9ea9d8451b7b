// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions: the offered completions.
package com.mojang.brigadier.suggestion;

import java.util.List;

/**
 * Holds bare strings, without the text range Brigadier gives each suggestion.
 */
public record Suggestions(List<String> list) {
}
