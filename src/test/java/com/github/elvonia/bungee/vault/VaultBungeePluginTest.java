/*
 * Enables the plugin the way the proxy would, but on a partial mock, with a named backend plugin
 * made visible in a mocked plugin manager. Then it checks what the static Chat.getChat() and
 * Permission.getPermission() answer for each of the three backends. ProxyServer and LuckPerms are
 * mocked statically for each test. A BungeePerms permissions.yml is written into a temporary
 * plugins folder. Each enableWith call replaces both static services. Mocks and stubs persist
 * across calls within one test, so the order of enableWith calls matters.
 */
package com.github.elvonia.bungee.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.github.elvonia.bungee.vault.api.Chat;
import com.github.elvonia.bungee.vault.api.Permission;
import com.github.elvonia.bungee.vault.api.Provider;
import com.github.elvonia.bungee.vault.provider.chat.BungeeCordChat;
import com.github.elvonia.bungee.vault.provider.chat.BungeePermsChat;
import com.github.elvonia.bungee.vault.provider.chat.LuckPermsChat;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Logger;

import me.lucko.luckperms.LuckPerms;
import me.lucko.luckperms.api.Contexts;
import me.lucko.luckperms.api.DataMutateResult;
import me.lucko.luckperms.api.Group;
import me.lucko.luckperms.api.LuckPermsApi;
import me.lucko.luckperms.api.Node;
import me.lucko.luckperms.api.User;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/**
 * Enables the plugin as the proxy does, then asks Chat.getChat() and Permission.getPermission().
 */
class VaultBungeePluginTest {
    /**
     * A fresh folder per test, handed out as the proxy's plugins folder so that
     * getBungeePermsPermissionsFile reads the permissions.yml written in startProxy.
     */
    @TempDir
    File pluginsFolder;

    private final ProxyServer proxy = mock(ProxyServer.class);
    private final PluginManager pluginManager = mock(PluginManager.class);
    private final CommandSender console = mock(CommandSender.class);
    private final ProxiedPlayer player = mock(ProxiedPlayer.class);
    /**
     * Deep stubs let chains such as api.getUserManager().getUser(id) be stubbed in one line. The
     * same chained call returns the same inner mock, so verify(api.getUserManager()) reaches the
     * manager the plugin used.
     */
    private final LuckPermsApi api = mock(LuckPermsApi.class, RETURNS_DEEP_STUBS);
    private final User user = mock(User.class, RETURNS_DEEP_STUBS);
    /**
     * Static mocks are bound to the thread and must be closed in stopProxy, or the next test's
     * mockStatic fails because one is already registered.
     */
    private MockedStatic<ProxyServer> proxyServer;
    private MockedStatic<LuckPerms> luckPerms;

    @BeforeEach
    void startProxy() throws Exception {
        proxyServer = mockStatic(ProxyServer.class);
        proxyServer.when(ProxyServer::getInstance).thenReturn(proxy);
        luckPerms = mockStatic(LuckPerms.class);
        luckPerms.when(LuckPerms::getApi).thenReturn(api);
        when(proxy.getPluginManager()).thenReturn(pluginManager);
        when(proxy.getConsole()).thenReturn(console);
        when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
        // In the proxy's git:BungeeCord-Bootstrap:version:commit:build form; namesTheProvider
        // expects only the third field, 1.16-R0.4, in the provider's name.
        when(proxy.getVersion()).thenReturn("git:BungeeCord-Bootstrap:1.16-R0.4:abc:42");
        UUID id = UUID.randomUUID();
        when(player.getUniqueId()).thenReturn(id);
        when(player.getName()).thenReturn("Dan");
        // The LuckPerms backend refuses players that are not connected (see the last test), so
        // every other test keeps this true.
        when(player.isConnected()).thenReturn(true);
        when(api.getUserManager().getUser(id)).thenReturn(user);
        // The temporary folder starts empty, so the BungeePerms directory must be made before
        // writing. Dan has his own prefix, suffix, groups and permissions. Eve has only the admin
        // group, so her values must come from that group.
        File permissionsFile = new File(pluginsFolder, "BungeePerms/permissions.yml");
        permissionsFile.getParentFile().mkdirs();
        Files.write(permissionsFile.toPath(), Arrays.asList(
                "groups:",
                "  admin: {prefix: '&c[Admin]', suffix: '&7*',",
                "    permissions: [bungeecord.command.alert]}",
                "users:",
                "  Dan: {prefix: '&a', suffix: '&b', groups: [admin, mod], permissions: [a.b]}",
                "  Eve: {groups: [admin]}"));
    }

    @AfterEach
    void stopProxy() {
        proxyServer.close();
        luckPerms.close();
    }

    /**
     * Adds a plugin of that name, when given, to the proxy and enables this plugin.
     */
    private Chat enableWith(String backend) {
        // With null, nothing is registered, the mocked getPlugin answers null for every name, and
        // onEnable falls through to BungeeCordChat.
        if (backend != null) {
            PluginDescription description = new PluginDescription();
            description.setName(backend);
            description.setVersion("4.4");
            Plugin plugin = mock(Plugin.class);
            when(plugin.getDescription()).thenReturn(description);
            // This stub outlives the call, so a later enableWith("LuckPerms") still sees
            // BungeePerms; it only wins because LuckPerms is checked first.
            when(pluginManager.getPlugin(backend)).thenReturn(plugin);
        }
        // A real-method mock runs onEnable without the proxy's plugin loading, leaving Plugin's
        // fields unset. doReturn is used because when(vault.getProxy()) would call the real
        // getter.
        VaultBungeePlugin vault = mock(VaultBungeePlugin.class, CALLS_REAL_METHODS);
        doReturn(proxy).when(vault).getProxy();
        doReturn(mock(Logger.class)).when(vault).getLogger();
        vault.onEnable();
        return Chat.getChat();
    }

    @Test
    void choosesLuckPermsThenBungeePermsThenBungeeCord() {
        // The order null, BungeePerms, LuckPerms is needed: once LuckPerms is registered it would
        // stay, and every later call would pick LuckPermsChat.
        assertTrue(enableWith(null) instanceof BungeeCordChat);
        assertTrue(enableWith("BungeePerms") instanceof BungeePermsChat);
        assertTrue(enableWith("LuckPerms") instanceof LuckPermsChat);
    }

    @Test
    void readsPrefixAndSuffix() {
        Chat chat = enableWith(null);
        assertEquals("", chat.getPlayerPrefix(player));
        assertEquals("", chat.getPlayerSuffix(player));

        chat = enableWith("BungeePerms");
        // Dan's own values from permissions.yml, not his admin group's.
        assertEquals("&a", chat.getPlayerPrefix(player));
        assertEquals("&b", chat.getPlayerSuffix(player));

        chat = enableWith("LuckPerms");
        // The same Contexts object is stubbed into getMetaData and returned by getContextForUser,
        // so the deep-stub argument match succeeds.
        Contexts contexts = Contexts.global();
        when(user.getCachedData().getMetaData(contexts).getPrefix()).thenReturn("&c");
        when(user.getCachedData().getMetaData(contexts).getSuffix()).thenReturn("&d");
        when(api.getContextForUser(user)).thenReturn(Optional.of(contexts));
        assertEquals("&c", chat.getPlayerPrefix(player));
        assertEquals("&d", chat.getPlayerSuffix(player));
        // Without a context for the user, the expected prefix and suffix are empty strings rather
        // than null.
        when(api.getContextForUser(user)).thenReturn(Optional.empty());
        assertEquals("", chat.getPlayerPrefix(player));
        assertEquals("", chat.getPlayerSuffix(player));
    }

    @Test
    void setsPrefixAndSuffix() {
        Chat chat = enableWith(null);
        assertThrows(UnsupportedOperationException.class, () -> chat.setPlayerPrefix(player, "&a"));
        assertThrows(UnsupportedOperationException.class, () -> chat.setPlayerSuffix(player, "&a"));

        enableWith("BungeePerms").setPlayerPrefix(player, "&a");
        Chat.getChat().setPlayerSuffix(player, "&b");
        // BungeePerms is changed through console commands of the form bp user <name> prefix|suffix
        // <value>.
        verify(pluginManager).dispatchCommand(console, "bp user Dan prefix &a");
        verify(pluginManager).dispatchCommand(console, "bp user Dan suffix &b");

        Node prefix = mock(Node.class);
        Node suffix = mock(Node.class);
        // The chain matches only priority 100 and these exact values; any other arguments would
        // build a different deep mock, and the verify below would fail.
        when(api.getNodeFactory().makePrefixNode(100, "&a").build()).thenReturn(prefix);
        when(api.getNodeFactory().makeSuffixNode(100, "&b").build()).thenReturn(suffix);
        enableWith("LuckPerms").setPlayerPrefix(player, "&a");
        Chat.getChat().setPlayerSuffix(player, "&b");
        verify(user).setPermission(prefix);
        verify(user).setPermission(suffix);
        // One save per change, so two in all.
        verify(api.getUserManager(), times(2)).saveUser(user);
    }

    @Test
    void readsAndSetsPrimaryGroup() {
        // A mutable list that the two answers below edit in place, standing in for the player's
        // real groups. setPlayerGroup's remove-then-add must leave exactly ["admin"].
        // getRawArguments()[0] is the varargs array.
        List<String> groups = new ArrayList<>(Collections.singletonList("default"));
        when(player.getGroups()).thenReturn(groups);
        doAnswer(call -> groups.removeAll(Arrays.asList((String[]) call.getRawArguments()[0])))
                .when(player).removeGroups(any());
        doAnswer(call -> groups.addAll(Arrays.asList((String[]) call.getRawArguments()[0])))
                .when(player).addGroups(any());
        Chat chat = enableWith(null);
        assertEquals("default", chat.getPrimaryGroup(player));
        chat.setPrimaryGroup(player, "admin");
        assertEquals(Collections.singletonList("admin"), groups);
        assertEquals("admin", chat.getPrimaryGroup(player));

        chat = enableWith("BungeePerms");
        // Dan's groups in the file are [admin, mod]; admin is expected as his primary group.
        assertEquals("admin", chat.getPrimaryGroup(player));
        chat.setPrimaryGroup(player, "mod");
        verify(pluginManager).dispatchCommand(console, "bp user Dan group set mod");

        chat = enableWith("LuckPerms");
        when(user.getPrimaryGroup()).thenReturn("admin");
        assertEquals("admin", chat.getPrimaryGroup(player));
        // The backend is expected to save the user after this succeeds.
        when(user.setPrimaryGroup("mod")).thenReturn(DataMutateResult.SUCCESS);
        chat.setPrimaryGroup(player, "mod");
        verify(api.getUserManager()).saveUser(user);
    }

    @Test
    void listsGroupsAndPermissions() {
        when(player.getGroups()).thenReturn(Collections.singletonList("default"));
        when(player.getPermissions()).thenReturn(Collections.singletonList("a.b"));
        Chat chat = enableWith(null);
        assertEquals(Collections.singletonList("default"), chat.getGroups(player));
        assertEquals(Collections.singletonList("a.b"), chat.getPermissions(player));

        chat = enableWith("BungeePerms");
        assertEquals(Arrays.asList("admin", "mod"), chat.getGroups(player));
        assertEquals(Collections.singletonList("a.b"), chat.getPermissions(player));

        Group admin = mock(Group.class);
        Group mod = mock(Group.class);
        when(admin.getName()).thenReturn("admin");
        // mod is never stubbed, so inheritsGroup(mod) is false and only admin is listed.
        when(api.getGroups()).thenReturn(new HashSet<>(Arrays.asList(admin, mod)));
        when(user.inheritsGroup(admin)).thenReturn(true);
        Node node = mock(Node.class);
        when(node.getPermission()).thenReturn("a.b");
        when(node.getValue()).thenReturn(true);
        Node denied = mock(Node.class);
        when(denied.getPermission()).thenReturn("c.d");
        // A comparator is required because Node mocks are not Comparable. denied's getValue
        // defaults to false, so c.d is expected to be left out and only a.b returned.
        SortedSet<Node> nodes = new TreeSet<>(Comparator.comparing(Node::getPermission));
        nodes.add(node);
        nodes.add(denied);
        doReturn(nodes).when(user).getPermissions();
        chat = enableWith("LuckPerms");
        assertEquals(Collections.singletonList("admin"), chat.getGroups(player));
        assertEquals(Collections.singletonList("a.b"), chat.getPermissions(player));
    }

    @Test
    void bungeePermsFallsBackToThePrimaryGroup() {
        Chat chat = enableWith("BungeePerms");
        when(player.getName()).thenReturn("Eve");
        // Eve has no prefix, suffix or permissions of her own, so these come from the admin group.
        assertEquals("&c[Admin]", chat.getPlayerPrefix(player));
        assertEquals("&7*", chat.getPlayerSuffix(player));
        assertEquals(Collections.singletonList("bungeecord.command.alert"),
                chat.getPermissions(player));
    }

    @Test
    void permissionAnswersAsTheChosenChat() {
        Chat chat = enableWith("BungeePerms");
        // Permission.getPermission() is a CraftPermission set apart from the chat, yet it must
        // answer as the chosen backend, down to the provider name and the bp command.
        Permission permission = Permission.getPermission();
        assertEquals(chat.getPrimaryGroup(player), permission.getPrimaryGroup(player));
        assertEquals(chat.getGroups(player), permission.getGroups(player));
        assertEquals(chat.getPermissions(player), permission.getPermissions(player));
        assertEquals("BungeePerms", permission.getProvider().getName());
        permission.setPrimaryGroup(player, "mod");
        verify(pluginManager).dispatchCommand(console, "bp user Dan group set mod");
    }

    @Test
    void namesTheProvider() {
        Provider provider = enableWith(null).getProvider();
        // git:BungeeCord-Bootstrap:1.16-R0.4:abc:42 yields BungeeCord v1.16-R0.4.
        assertEquals("BungeeCord v1.16-R0.4", provider.getFullName());
        // 1.16-R0.4 is not an integer, so the integer version cannot be parsed.
        assertThrows(NumberFormatException.class, provider::getVersionInt);
        // 4.4 is the version enableWith puts in each backend's PluginDescription.
        assertEquals("BungeePerms v4.4", enableWith("BungeePerms").getProvider().getFullName());
        assertEquals("LuckPerms v4.4", enableWith("LuckPerms").getProvider().getFullName());
    }

    @Test
    void luckPermsRefusesPlayerWhoIsNotConnected() {
        Chat chat = enableWith("LuckPerms");
        // The same player, now disconnected, must be refused rather than looked up.
        when(player.isConnected()).thenReturn(false);
        assertThrows(IllegalArgumentException.class, () -> chat.getPlayerPrefix(player));
    }
}
