// Stand-in for the Minecraft/NeoForge server: an item kind.
package net.minecraft.world.item;

public class Item {
}
