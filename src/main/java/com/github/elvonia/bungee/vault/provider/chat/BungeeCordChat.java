package com.github.elvonia.bungee.vault.provider.chat;

import com.github.elvonia.bungee.vault.VaultBungeePlugin;
import com.github.elvonia.bungee.vault.api.Chat;
import com.github.elvonia.bungee.vault.api.Provider;
import com.github.elvonia.bungee.vault.provider.BungeeCordProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Used when no permission plugin is present. Prefixes and suffixes read as empty and cannot be
 * written. Groups and permissions come from BungeeCord's own player data.
 */
public class BungeeCordChat extends Chat {
    /**
     * Since bungeecord doesn't have a prefix and suffix system, this method will always return an empty
     * string no matter the player
     *
     * @param player the player to get the prefix of
     * @return ""
     */
    @Override
    public String getPlayerPrefix(ProxiedPlayer player) {
        return "";
    }

    /**
     * Since bungeecord doesn't have a prefix and suffix system, this method will always return an empty
     * string no matter the player
     *
     * @param player the player to get the suffix of
     * @return ""
     */
    @Override
    public String getPlayerSuffix(ProxiedPlayer player) {
        return "";
    }

    /**
     * Since bungeecord doesn't have a prefix and suffix system, this method will throw an
     * UnsupportedOperationException no matter the player and new prefix.
     *
     * @param player    player to set the prefix for
     * @param newPrefix the prefix to set
     */
    @Override
    public void setPlayerPrefix(ProxiedPlayer player, String newPrefix) {
        // Thrown rather than ignored so callers learn the prefix was not stored.
        throw new UnsupportedOperationException("No permission plugin found. " +
                "Chat#setPlayerPrefix(ProxiedPlayer, String) cannot be done...");
    }

    /**
     * Since bungeecord doesn't have a prefix and suffix system, this method will throw an
     * UnsupportedOperationException no matter the player and new suffix.
     *
     * @param player    player to set the suffix for
     * @param newSuffix the suffix to set
     */
    @Override
    public void setPlayerSuffix(ProxiedPlayer player, String newSuffix) {
        throw new UnsupportedOperationException("No permission plugin found. " +
                "Chat#setPlayerSuffix(ProxiedPlayer, String) cannot be done...");
    }

    /**
     * As bungeecord doesn't have a primary group system, this method will only return the first element
     * of the player's groups as the primary group
     *
     * @param player player to get his/her primary group
     * @return the groups' first element
     */
    @Override
    public String getPrimaryGroup(ProxiedPlayer player) {
        // Copied into a list only so it can be indexed. The first element follows the collection's
        // iteration order, and a player with no groups throws IndexOutOfBoundsException.
        List<String> groups = new ArrayList<>(getGroups(player));
        return groups.get(0);
    }

    /**
     * As bungeecord doesn't have a primary group system, this method sets the player's group
     * through the plugin.
     *
     * @param player player to set the group to.
     * @param group  the group to set
     */
    @Override
    public void setPrimaryGroup(ProxiedPlayer player, String group) {
        // Group changes go through the main plugin rather than this class.
        VaultBungeePlugin.getInstance()
                .setPlayerGroup(player, group);
    }

    @Override
    public Collection<String> getPermissions(ProxiedPlayer player) {
        return player.getPermissions();
    }

    @Override
    public Provider getProvider() {
        // A new provider is built on every call, so instances are not shared.
        return new BungeeCordProvider();
    }

    @Override
    public Collection<String> getGroups(ProxiedPlayer player) {
        return player.getGroups();
    }
}
