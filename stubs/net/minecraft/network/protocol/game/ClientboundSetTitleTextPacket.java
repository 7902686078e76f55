// Stand-in for the Minecraft/NeoForge server: title text, printed when sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;

public record ClientboundSetTitleTextPacket(Component text) {
}
