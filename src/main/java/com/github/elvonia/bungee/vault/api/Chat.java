package com.github.elvonia.bungee.vault.api;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A player's prefix and suffix, beside his groups and permissions, answered by the backend that
 * the plugin chose at start.
 */
public abstract class Chat extends Permission {
    /**
     * Kept apart from Permission's own field although Chat extends Permission, so setChat does not
     * change what Permission.getPermission answers.
     */
    private static Chat chat;

    /**
     * Getting the active chat service
     *
     * @return the Chat set when the plugin was enabled, or null before that
     */
    public static Chat getChat() {
        return chat;
    }

    /**
     * Setting the active chat service
     *
     * @param chat the Chat that getChat will answer
     */
    public static void setChat(Chat chat) {
        // No check is made: the last call wins for every caller, and null makes getChat answer
        // null again.
        Chat.chat = chat;
    }

    /**
     * Getting the prefix of the player
     *
     * @param player the player to get the prefix of
     * @return Player's prefix
     */
    public abstract String getPlayerPrefix(ProxiedPlayer player);

    /**
     * Getting the suffix of the player
     *
     * @param player the player to get the suffix of
     * @return Player's suffix
     */
    public abstract String getPlayerSuffix(ProxiedPlayer player);

    /**
     * Setting the prefix of the player
     *
     * @param player    player to set the prefix for
     * @param newPrefix the prefix to set
     */
    public abstract void setPlayerPrefix(ProxiedPlayer player, String newPrefix);

    /**
     * Setting the suffix of the player
     *
     * @param player    player to set the suffix for
     * @param newSuffix the suffix to set
     */
    public abstract void setPlayerSuffix(ProxiedPlayer player, String newSuffix);
}
