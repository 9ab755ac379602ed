// Stand-in for Brigadier's CommandSyntaxException: input that a command refuses, with the reason.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
