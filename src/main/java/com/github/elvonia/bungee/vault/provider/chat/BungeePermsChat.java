/*
 * Serves chat and group data for BungeePerms by reading its permissions file under users.<name>
 * and groups.<group> keys, and changes that data by dispatching bp commands as the proxy console.
 * Prefix, suffix and permission reads fall back from the user's own entry to their primary group,
 * which is the first name in the user's groups list. The same list is what getGroups returns, so
 * both methods agree on group order.
 */
package com.github.elvonia.bungee.vault.provider.chat;

import com.github.elvonia.bungee.vault.VaultBungeePlugin;
import com.github.elvonia.bungee.vault.api.Chat;
import com.github.elvonia.bungee.vault.api.Provider;
import com.github.elvonia.bungee.vault.provider.BungeePermsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeePermsChat extends Chat {
    /**
     * Plugin instance captured at construction; every file read and command dispatch in this class
     * goes through it.
     */
    private VaultBungeePlugin plugin;

    public BungeePermsChat() {
        this.plugin = VaultBungeePlugin.getInstance();
    }

    @Override
    public String getPlayerPrefix(ProxiedPlayer player) {
        String prefix;
        // A user-level key that exists wins even if its value is empty; otherwise the group's
        // prefix is used, e.g. with no users.Alex.prefix the result is groups.<Alex's first
        // group>.prefix.
        if (plugin.getBungeePermsPermissionsFile()
                .get("users." + player.getName() + ".prefix") != null) {
            prefix =
                    plugin.getBungeePermsPermissionsFile()
                            .getString("users." + player.getName() + ".prefix");
        } else {
            // Reaching this branch calls getPrimaryGroup, so a user with no groups listed fails
            // here instead of returning a prefix.
            prefix =
                    plugin.getBungeePermsPermissionsFile()
                            .getString("groups." + this.getPrimaryGroup(player) + ".prefix");
        }
        return prefix;
    }

    @Override
    public String getPlayerSuffix(ProxiedPlayer player) {
        String suffix;
        if (plugin.getBungeePermsPermissionsFile()
                .get("users." + player.getName() + ".suffix") != null) {
            suffix =
                    plugin.getBungeePermsPermissionsFile()
                            .getString("users." + player.getName() + ".suffix");
        } else {
            suffix =
                    plugin.getBungeePermsPermissionsFile()
                            .getString("groups." + this.getPrimaryGroup(player) + ".suffix");
        }
        return suffix;
    }

    @Override
    public void setPlayerPrefix(ProxiedPlayer player, String newPrefix) {
        // The new value is appended unquoted, e.g. player Alex and prefix [VIP] give the command
        // "bp user Alex prefix [VIP]".
        plugin.getProxy()
                .getPluginManager()
                .dispatchCommand(
                        plugin.getProxy().getConsole(),
                        "bp user " + player.getName() + " prefix " + newPrefix);
    }

    @Override
    public void setPlayerSuffix(ProxiedPlayer player, String newSuffix) {
        plugin.getProxy()
                .getPluginManager()
                .dispatchCommand(
                        plugin.getProxy().getConsole(),
                        "bp user " + player.getName() + " suffix " + newSuffix);
    }

    @Override
    public String getPrimaryGroup(ProxiedPlayer player) {
        // An empty groups list makes get(0) throw IndexOutOfBoundsException, and every group
        // fallback above depends on this method.
        return plugin.getBungeePermsPermissionsFile()
                .getStringList("users." + player.getName() + ".groups")
                .get(0);
    }

    @Override
    public void setPrimaryGroup(ProxiedPlayer player, String group) {
        // Changes the group through the BungeePerms command rather than editing the file, which is
        // only read in this class.
        plugin.getProxy()
                .getPluginManager()
                .dispatchCommand(
                        plugin.getProxy().getConsole(),
                        "bp user " + player.getName() + " group set " + group);
    }

    @Override
    public Collection<String> getPermissions(ProxiedPlayer player) {
        List<String> permissions = new ArrayList<>();
        // Permissions are not merged: when the user key exists, the user's list fully replaces the
        // primary group's list.
        if (plugin.getBungeePermsPermissionsFile()
                        .get("users." + player.getName() + ".permissions")
                == null) {
            permissions.addAll(
                    plugin.getBungeePermsPermissionsFile()
                            .getStringList("groups." + getPrimaryGroup(player) + ".permissions"));
        } else {
            permissions.addAll(
                    plugin.getBungeePermsPermissionsFile()
                            .getStringList("users." + player.getName() + ".permissions"));
        }
        return permissions;
    }

    @Override
    public Provider getProvider() {
        return new BungeePermsProvider();
    }

    @Override
    public Collection<String> getGroups(ProxiedPlayer player) {
        // The first element of this list is what getPrimaryGroup treats as the primary group.
        return plugin.getBungeePermsPermissionsFile()
                .getStringList("users." + player.getName() + ".groups");
    }
}
