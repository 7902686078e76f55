// Stand-in for the Minecraft/NeoForge server: a stack of one item.
package net.minecraft.world.item;

public class ItemStack {
    /**
     * The item is not kept, so this stack holds nothing, unlike the game's.
     */
    public ItemStack(Item item) {
    }
}
