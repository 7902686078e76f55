// Stand-in for the Minecraft/NeoForge server: a firework rocket made from an item stack.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    /**
     * The stack is ignored here; in the game it sets the rocket's explosions and flight time.
     */
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(level, UUID.randomUUID(), x, y, z);
    }
}
