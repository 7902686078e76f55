// Stand-in for the Minecraft/NeoForge server: a world.
package net.minecraft.world.level;

public class Level {
}
