/*
 * Serves chat and group data from LuckPerms through its API, which is fetched once at
 * construction. Each method first resolves the player to a LuckPerms user through getUser, which
 * rejects disconnected players. Prefix and suffix reads use the user's cached meta data for the
 * user's current context. Writes either add a prefix or suffix node or change the primary group,
 * and then save the user.
 */
package com.github.elvonia.bungee.vault.provider.chat;

import com.github.elvonia.bungee.vault.api.Chat;
import com.github.elvonia.bungee.vault.api.Provider;
import com.github.elvonia.bungee.vault.provider.LuckPermsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Contexts;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;
import me.lucko.luckperms.api.caching.MetaData;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class LuckPermsChat extends Chat {

    private LuckPermsApi api;

    public LuckPermsChat() {
        this.api = LuckPerms.getApi();
    }

    @Override
    public String getPlayerPrefix(ProxiedPlayer player) {
        User user = getUser(player);
        // When LuckPerms gives no context for the user, an empty string is returned and the meta
        // data is not read.
        Optional<Contexts> contextOptional = api.getContextForUser(user);
        String prefix;
        if (contextOptional.isPresent()) {
            Contexts context = contextOptional.get();
            MetaData metaData = user.getCachedData().getMetaData(context);
            prefix = metaData.getPrefix();
        } else {
            prefix = "";
        }
        return prefix;
    }

    @Override
    public String getPlayerSuffix(ProxiedPlayer player) {
        User user = getUser(player);
        // Same context handling as the prefix lookup: no context yields an empty string.
        Optional<Contexts> contextOptional = api.getContextForUser(user);
        String suffix;
        if (contextOptional.isPresent()) {
            Contexts context = contextOptional.get();
            MetaData metaData = user.getCachedData().getMetaData(context);
            suffix = metaData.getSuffix();
        } else {
            suffix = "";
        }
        return suffix;
    }

    @Override
    public void setPlayerPrefix(ProxiedPlayer player, String newPrefix) {
        User user = getUser(player);
        // Adds a prefix node with priority 100 without removing any prefix nodes the user already
        // has; saving afterwards persists the change.
        Node prefixNode = api.getNodeFactory().makePrefixNode(100, newPrefix).build();
        user.setPermission(prefixNode);
        api.getUserManager().saveUser(user);
    }

    @Override
    public void setPlayerSuffix(ProxiedPlayer player, String newSuffix) {
        User user = getUser(player);
        // Mirrors setPlayerPrefix: a suffix node with priority 100 is added next to any existing
        // suffix nodes, then saved.
        Node suffixNode = api.getNodeFactory().makeSuffixNode(100, newSuffix).build();
        user.setPermission(suffixNode);
        api.getUserManager().saveUser(user);
    }

    @Override
    public String getPrimaryGroup(ProxiedPlayer player) {
        return getUser(player).getPrimaryGroup();
    }

    @Override
    public void setPrimaryGroup(ProxiedPlayer player, String group) {
        User user = getUser(player);
        // The user is saved only when LuckPerms reports that the change succeeded; a failed change
        // leaves nothing to save.
        if (user.setPrimaryGroup(group).wasSuccess()) {
            api.getUserManager().saveUser(user);
        }
    }

    @Override
    public Collection<String> getPermissions(ProxiedPlayer player) {
        List<String> list = new ArrayList<>();
        // Only the permission string of each node set to true is kept; other node data, such as
        // its context, is dropped.
        getUser(player).getPermissions().stream()
                .filter(Node::getValue)
                .forEach(node -> list.add(node.getPermission()));
        return list;
    }

    @Override
    public Provider getProvider() {
        return new LuckPermsProvider();
    }

    @Override
    public Collection<String> getGroups(ProxiedPlayer player) {
        List<String> groups = new ArrayList<>();
        // Every group known to LuckPerms is tested for inheritance, so the result lists inherited
        // groups as well as direct ones, in the order the API returns them.
        api.getGroups()
                .forEach(
                        group -> {
                            // The user is resolved again for each group, so the connection check
                            // repeats on every iteration.
                            User user = getUser(player);
                            if (user.inheritsGroup(group)) {
                                groups.add(group.getName());
                            }
                        });
        return groups;
    }

    private User getUser(ProxiedPlayer player) {
        // Checking the connection first makes an offline player fail with IllegalArgumentException
        // before any lookup by UUID.
        if (!player.isConnected()) {
            throw new IllegalArgumentException("Player is not connected");
        }

        return api.getUserManager().getUser(player.getUniqueId());
    }
}
