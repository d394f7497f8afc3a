/*
 * Describes the LuckPerms plugin as a provider by reading the name and version from its plugin
 * description. The lookup happens once, in the constructor, so LuckPerms must already be loaded by
 * then.
 */
package com.github.elvonia.bungee.vault.provider;

import com.github.elvonia.bungee.vault.api.Provider;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class LuckPermsProvider implements Provider {

    private Plugin luckPermsPlugin;

    public LuckPermsProvider() {
        this.luckPermsPlugin = ProxyServer.getInstance().getPluginManager().getPlugin("LuckPerms");
    }

    @Override
    public String getName() {
        return luckPermsPlugin.getDescription().getName();
    }

    @Override
    public String getVersion() {
        return luckPermsPlugin.getDescription().getVersion();
    }
}
