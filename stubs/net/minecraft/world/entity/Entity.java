// Stand-in for the Minecraft/NeoForge server: something in a level, with an id and a position.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class Entity {
    private final Level level;
    private final UUID uuid;
    /**
     * The position never changes here, unlike the game, where entities move.
     */
    private final double x;
    private final double y;
    private final double z;

    public Entity(Level level, UUID uuid, double x, double y, double z) {
        this.level = level;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
