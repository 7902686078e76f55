// Stand-in for the Minecraft/NeoForge server: a player's connection; each packet sent is printed.
package net.minecraft.server.network;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Accepts any object here; the game's method takes only a Packet.
     */
    public void send(Object packet) {
        System.out.println("[to " + player.getGameProfile().getName() + "] " + packet);
    }
}
