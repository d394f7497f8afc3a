/*
 * Describes the BungeePerms plugin as a provider by reading the name and version from its plugin
 * description. The plugin is looked up once, in the constructor, so it must already be loaded when
 * an instance is created.
 */
package com.github.elvonia.bungee.vault.provider;

import com.github.elvonia.bungee.vault.api.Provider;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

public class BungeePermsProvider implements Provider {

    private Plugin bungeePermsPlugin;

    public BungeePermsProvider() {
        this.bungeePermsPlugin =
                ProxyServer.getInstance().getPluginManager().getPlugin("BungeePerms");
    }

    @Override
    public String getName() {
        return bungeePermsPlugin.getDescription().getName();
    }

    @Override
    public String getVersion() {
        return bungeePermsPlugin.getDescription().getVersion();
    }
}
