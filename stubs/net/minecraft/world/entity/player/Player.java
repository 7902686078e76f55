// Stand-in for the Minecraft/NeoForge server: a player, standing at the world spawn.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final GameProfile gameProfile;

    public Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId(), 0.5, 64.0, 0.5);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }
}
