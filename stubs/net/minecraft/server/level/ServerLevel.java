// Stand-in for the Minecraft/NeoForge server: the world on the server; what it shows or spawns is printed.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public int sendParticles(String type, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        System.out.printf("[particles] %s x%d at %.1f %.1f %.1f%n", type, count, x, y, z);
        return count;
    }

    /**
     * Only prints and always returns true; the game's method adds the entity and returns false
     * when its UUID is already in use.
     */
    public boolean addFreshEntity(Entity entity) {
        System.out.printf("[spawn] %s at %.1f %.1f %.1f%n", entity.getClass().getSimpleName(), entity.getX(), entity.getY(), entity.getZ());
        return true;
    }
}
