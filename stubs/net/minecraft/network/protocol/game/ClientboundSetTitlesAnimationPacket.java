// Stand-in for the Minecraft/NeoForge server: title timing in ticks, printed when sent.
package net.minecraft.network.protocol.game;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) {
}
