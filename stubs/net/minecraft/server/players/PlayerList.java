// Stand-in for the Minecraft/NeoForge server: the chat that every player sees goes to standard output.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;

public class PlayerList {
    /**
     * The overlay flag is ignored here; in the game, true shows the message above the hotbar.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }
}
