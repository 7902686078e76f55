// Stand-in for Mojang's brigadier: reads an argument's value from the rest of the typed line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Takes the rest of the line as a string here; brigadier parses from a StringReader.
     */
    T parse(String rest) throws CommandSyntaxException;
}
