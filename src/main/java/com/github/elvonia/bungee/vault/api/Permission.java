package com.github.elvonia.bungee.vault.api;

import java.util.Collection;

import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * A player's groups and permissions, answered by the backend that the plugin chose at start.
 */
public abstract class Permission {
    /**
     * Separate from Chat's field; onEnable fills both, this one always with a CraftPermission.
     */
    private static Permission permission;

    /**
     * Getting the active permission service
     *
     * @return the Permission set when the plugin was enabled, or null before that
     */
    public static Permission getPermission() {
        // Callers that run before the plugin is enabled must expect null here.
        return permission;
    }

    /**
     * Setting the active permission service
     *
     * @param permission the Permission that getPermission will answer
     */
    public static void setPermission(Permission permission) {
        // No check is made: the last call wins for every caller, and null makes getPermission
        // answer null again.
        Permission.permission = permission;
    }

    /**
     * Getting the primary group of the player
     *
     * @param player the player to get his primary group
     * @return Player's primary group
     */
    public abstract String getPrimaryGroup(ProxiedPlayer player);

    /**
     * Setting player's primary group
     *
     * @param player player to set the group
     * @param group group to put the player into
     */
    public abstract void setPrimaryGroup(ProxiedPlayer player, String group);

    /**
     * Getting the permissions of the player
     *
     * @param player the player to get the permissions of
     * @return Player's permissions
     */
    public abstract Collection<String> getPermissions(ProxiedPlayer player);

    /**
     * Getting the backend that answers
     *
     * @return the backend's provider
     */
    public abstract Provider getProvider();

    /**
     * Getting the groups of the player
     *
     * @param player the player to get the groups of
     * @return Player's groups
     */
    public abstract Collection<String> getGroups(ProxiedPlayer player);
}
