/*
 * A stand-in for the BungeeCord proxy, which no registry here serves: it answers only what
 * loading and enabling plugins needs, and every other member throws
 * UnsupportedOperationException. Run by `bash stubs/start`, with the proxy's API on the class
 * path and the plugins folder as its argument.
 */

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

@SuppressWarnings("deprecation")
public class StandInProxy extends ProxyServer {
    private final Logger logger = Logger.getLogger("BungeeCord");
    private final PluginManager pluginManager = new PluginManager(this);
    private final File pluginsFolder;

    public StandInProxy(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /**
     * Starts as the proxy does: registers itself, then detects, loads and enables the plugins.
     *
     * @param args the plugins folder
     */
    public static void main(String[] args) {
        StandInProxy proxy = new StandInProxy(new File(args[0]));
        ProxyServer.setInstance(proxy);
        proxy.pluginManager.detectPlugins(proxy.pluginsFolder);
        proxy.pluginManager.loadPlugins();
        proxy.pluginManager.enablePlugins();
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Not answered by the stand-in proxy");
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    /**
     * The proxy's own form, git:BungeeCord-Bootstrap:version:commit:build, with the version of
     * the API on the class path.
     */
    @Override
    public String getVersion() {
        Properties properties = new Properties();
        try (InputStream in = ProxyServer.class.getResourceAsStream(
                "/META-INF/maven/net.md-5/bungeecord-api/pom.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The commit and build are fixed values, unlike BungeeCord's, which come from its build;
        // only the version field follows the API on the class path.
        return "git:BungeeCord-Bootstrap:" + properties.getProperty("version") + ":stand-in:0";
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override public String getTranslation(String name, Object... args) { throw unsupported(); }
    /**
     * Throws, unlike BungeeCord, which returns the players online.
     */
    @Override public Collection<ProxiedPlayer> getPlayers() { throw unsupported(); }
    @Override public ProxiedPlayer getPlayer(String name) { throw unsupported(); }
    @Override public ProxiedPlayer getPlayer(UUID uuid) { throw unsupported(); }
    @Override public Map<String, ServerInfo> getServers() { throw unsupported(); }
    @Override public ServerInfo getServerInfo(String name) { throw unsupported(); }
    @Override public ConfigurationAdapter getConfigurationAdapter() { throw unsupported(); }
    @Override public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw unsupported();
    }
    @Override public ReconnectHandler getReconnectHandler() { throw unsupported(); }
    @Override public void setReconnectHandler(ReconnectHandler handler) { throw unsupported(); }
    @Override public void stop() { throw unsupported(); }
    @Override public void stop(String reason) { throw unsupported(); }
    @Override public void registerChannel(String channel) { throw unsupported(); }
    @Override public void unregisterChannel(String channel) { throw unsupported(); }
    @Override public Collection<String> getChannels() { throw unsupported(); }
    @Override public String getGameVersion() { throw unsupported(); }
    @Override public int getProtocolVersion() { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, InetSocketAddress address,
            String motd, boolean restricted) { throw unsupported(); }
    @Override public ServerInfo constructServerInfo(String name, SocketAddress address,
            String motd, boolean restricted) { throw unsupported(); }
    /**
     * Throws here, unlike BungeeCord, which returns its console sender, so any console command the
     * plugin sends fails under this class.
     */
    @Override public CommandSender getConsole() { throw unsupported(); }
    @Override public TaskScheduler getScheduler() { throw unsupported(); }
    @Override public int getOnlineCount() { throw unsupported(); }
    @Override public void broadcast(String message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent... message) { throw unsupported(); }
    @Override public void broadcast(BaseComponent message) { throw unsupported(); }
    @Override public Collection<String> getDisabledCommands() { throw unsupported(); }
    @Override public ProxyConfig getConfig() { throw unsupported(); }
    @Override public Collection<ProxiedPlayer> matchPlayer(String match) { throw unsupported(); }
    @Override public Title createTitle() { throw unsupported(); }
}
