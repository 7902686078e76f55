// Stand-in for the Minecraft/NeoForge server: what the loader hands a mod; its configs live in the
// server's config folder (world/serverconfig) and are loaded when registered.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Path configFolder;

    public ModContainer(Path configFolder) {
        this.configFolder = configFolder;
    }

    /**
     * The type is ignored and the file loads at once; NeoForge loads server configs when a world
     * starts.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(configFolder.resolve(fileName));
    }
}
