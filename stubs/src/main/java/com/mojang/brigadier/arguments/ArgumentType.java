// Stand-in for Brigadier's ArgumentType: turns one token of the input into an argument's value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Function;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;

    /** Parses a number and refuses it when it is malformed or outside min..max. */
    static <N extends Comparable<N>> N parseInRange(String kind, String token, Function<String, N> parser, N min, N max) throws CommandSyntaxException {
        N value;
        try {
            value = parser.apply(token);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid " + kind + " '" + token + "'");
        }
        if (value.compareTo(min) < 0) throw new CommandSyntaxException("Expected " + kind + " at least " + min + ", found " + value);
        if (value.compareTo(max) > 0) throw new CommandSyntaxException("Expected " + kind + " at most " + max + ", found " + value);
        return value;
    }
}
