package com.github.elvonia.bungee.vault.api;

/**
 * Implemented once per backend; getName and getVersion are read from that backend.
 */
public interface Provider {
    /**
     * Getting the name of the provided plugin
     *
     * @return Plugin's name
     */
    String getName();

    /**
     * Getting the version of the provided plugin
     *
     * @apiNote please note, that this version is not converted to int.
     * @return Plugin's version
     */
    String getVersion();

    /**
     * Getting the version and plugin's name all together
     *
     * @return Plugin's name followed by " v" and its version
     */
    default String getFullName() {
        // "BungeeCord" and "5" give "BungeeCord v5".
        return getName() + " v" + getVersion();
    }

    /**
     * Getting the plugin's version as an int.
     *
     * @return Plugin's version as int
     */
    default int getVersionInt() {
        // Throws NumberFormatException unless the version is a plain integer, so "1.2" or
        // "2-SNAPSHOT" fail.
        return Integer.parseInt(getVersion());
    }
}
