/*
 * Reports the proxy itself as the provider, with a fixed name and a version taken from the proxy's
 * own version string.
 */
package com.github.elvonia.bungee.vault.provider;

import com.github.elvonia.bungee.vault.api.Provider;

import net.md_5.bungee.api.ProxyServer;

public class BungeeCordProvider implements Provider {
    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        String rawVersion = ProxyServer.getInstance().getVersion();
        // Takes the third colon-separated field, so a raw string with fewer than two colons throws
        // ArrayIndexOutOfBoundsException.
        return rawVersion.split(":")[2];
    }
}
