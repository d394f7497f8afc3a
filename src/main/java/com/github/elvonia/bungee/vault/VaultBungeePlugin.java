package com.github.elvonia.bungee.vault;

import com.github.elvonia.bungee.vault.api.Chat;
import com.github.elvonia.bungee.vault.api.Permission;
import com.github.elvonia.bungee.vault.provider.chat.BungeeCordChat;
import com.github.elvonia.bungee.vault.provider.chat.BungeePermsChat;
import com.github.elvonia.bungee.vault.provider.chat.LuckPermsChat;
import com.github.elvonia.bungee.vault.provider.permission.CraftPermission;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * The plugin's main class: picks LuckPerms, else BungeePerms, else BungeeCord as the backend that
 * Chat.getChat() and Permission.getPermission() answer from.
 */
public class VaultBungeePlugin extends Plugin {
    /**
     * Set only by onEnable and never cleared, so it keeps answering the last enabled instance.
     */
    private static VaultBungeePlugin instance;

    /**
     * Getting the enabled plugin
     *
     * @return the plugin, or null before it is enabled
     */
    public static VaultBungeePlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first so getInstance already answers even if building a backend below throws.
        instance = this;
        PluginManager pluginManager = getProxy().getPluginManager();
        Chat chat;
        // LuckPerms is checked first, so it wins when both it and BungeePerms are installed;
        // BungeeCord's own groups are used only when neither plugin is present.
        if (pluginManager.getPlugin("LuckPerms") != null) {
            chat = new LuckPermsChat();
        } else if (pluginManager.getPlugin("BungeePerms") != null) {
            chat = new BungeePermsChat();
        } else {
            chat = new BungeeCordChat();
        }
        Chat.setChat(chat);
        // Always a CraftPermission, whichever Chat was chosen above.
        Permission.setPermission(new CraftPermission());
        // Logs, for example, "LuckPerms v4.4" or "BungeeCord v1.16-R0.4".
        getLogger().info("Hooked into " + chat.getProvider().getFullName());
    }

    /**
     * Reading BungeePerms' permissions file, plugins/BungeePerms/permissions.yml, anew
     *
     * @return the file's content
     */
    public Configuration getBungeePermsPermissionsFile() {
        // Resolved against the proxy's plugins folder, not this plugin's data folder.
        File file = new File(getProxy().getPluginsFolder(), "BungeePerms/permissions.yml");
        try {
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
        } catch (IOException e) {
            // A missing or unreadable file reaches the caller as an unchecked exception.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Replacing the player's BungeeCord groups with one group
     *
     * @param player the player to set the group of
     * @param group  the only group he is then in
     */
    public void setPlayerGroup(ProxiedPlayer player, String group) {
        // Copies the groups to an array and removes all of them, so the player ends in exactly one
        // group; with no groups it removes nothing.
        player.removeGroups(player.getGroups().toArray(new String[0]));
        player.addGroups(group);
    }
}
