// Stand-in for the Minecraft/NeoForge server: the items the mod uses.
package net.minecraft.world.item;

public class Items {
    public static final Item FIREWORK_ROCKET = new Item();
}
