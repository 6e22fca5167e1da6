// Stand-in for Minecraft's SharedSuggestionProvider: what a command source offers for suggestions, and the helpers that filter candidates by the typed prefix.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    boolean hasPermission(int level);

    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String c : candidates) {
            if (matchesSubStr(typed, c.toLowerCase(Locale.ROOT))) builder.suggest(c);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> candidates, SuggestionsBuilder builder) {
        return suggest((Iterable<String>) candidates::iterator, builder);
    }

    /** Suggests ids whose full text or path (after the namespace) starts with what was typed. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        boolean hasColon = typed.indexOf(':') >= 0;
        for (ResourceLocation id : candidates) {
            String full = id.toString();
            if (hasColon ? matchesSubStr(typed, full) : matchesSubStr(typed, id.getNamespace()) || matchesSubStr(typed, id.getPath())) {
                builder.suggest(full);
            }
        }
        return builder.buildFuture();
    }

    /** Whether {@code candidate} starts with {@code typed}, or one of its words after '_', '/', '.' or ':' does. */
    static boolean matchesSubStr(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            int next = -1;
            for (char sep : new char[] {'_', '/', '.', ':'}) {
                int at = candidate.indexOf(sep, i);
                if (at >= 0 && (next < 0 || at < next)) next = at;
            }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }
}
