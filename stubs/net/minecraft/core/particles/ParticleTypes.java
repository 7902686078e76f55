// Stand-in for the Minecraft/NeoForge server: particle types by name.
package net.minecraft.core.particles;

public class ParticleTypes {
    /**
     * A plain name here; Minecraft holds a ParticleType.
     */
    public static final String HAPPY_VILLAGER = "happy_villager";
}
