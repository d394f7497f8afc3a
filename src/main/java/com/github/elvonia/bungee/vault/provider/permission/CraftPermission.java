package com.github.elvonia.bungee.vault.provider.permission;

import com.github.elvonia.bungee.vault.api.Chat;
import com.github.elvonia.bungee.vault.api.Permission;
import com.github.elvonia.bungee.vault.api.Provider;

import java.util.Collection;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Holds the Chat returned by Chat.getChat() at construction and forwards every call to it, so
 * group and permission data match the chat provider's.
 */
public class CraftPermission extends Permission {

    /**
     * Read once per instance, not on each call.
     */
    private Chat chat = Chat.getChat();

    /**
     * Getting the primary group of the player
     *
     * @param player the player to get his primary group
     * @return Player's primary group
     */
    @Override
    public String getPrimaryGroup(ProxiedPlayer player) {
        return chat.getPrimaryGroup(player);
    }

    /**
     * Setting player's primary group
     *
     * @param player player to set the group
     * @param group group to put the player into
     */
    @Override
    public void setPrimaryGroup(ProxiedPlayer player, String group) {
        chat.setPrimaryGroup(player, group);
    }

    @Override
    public Collection<String> getPermissions(ProxiedPlayer player) {
        return chat.getPermissions(player);
    }

    @Override
    public Provider getProvider() {
        return chat.getProvider();
    }

    @Override
    public Collection<String> getGroups(ProxiedPlayer player) {
        return chat.getGroups(player);
    }
}
