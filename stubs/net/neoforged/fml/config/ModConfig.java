// Stand-in for the Minecraft/NeoForge server: the kinds of mod config.
package net.neoforged.fml.config;

public class ModConfig {
    public enum Type {
        /**
         * Only SERVER exists here; NeoForge also has client and common types.
         */
        SERVER
    }
}
