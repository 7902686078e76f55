// Stand-in for the Minecraft/NeoForge server: who runs a command (the console or a player); answers are printed.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /**
     * Ignores allowLogging and only prints to the caller, unlike Minecraft, where true also relays
     * the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        System.out.println("[to " + getTextName() + "] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        System.out.println("[to " + getTextName() + "] failure: " + message.getString());
    }

    public String getTextName() {
        return player == null ? "Server" : player.getGameProfile().getName();
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
