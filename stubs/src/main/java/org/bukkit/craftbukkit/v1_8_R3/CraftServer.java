// Stand-in for the Minecraft server: its players and plug-ins, and the steps its console drives.
package org.bukkit.craftbukkit.v1_8_R3;

import com.google.gson.JsonObject;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_8_R3.IChatBaseComponent;
import net.minecraft.server.v1_8_R3.PacketPlayOutChat;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    private final File pluginsDir;
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private List<File> sources;

    public CraftServer(File pluginsDir) {
        this.pluginsDir = pluginsDir;
        Bukkit.setServer(this);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return System.out::println;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public Collection<CraftPlayer> getOnlinePlayers() {
        return players.values();
    }

    public EmbeddedChannel channel(String name) {
        return players.get(name).getHandle().playerConnection.networkManager.channel;
    }

    public void start(List<File> sources) throws Exception {
        this.sources = sources;
        for (File source : sources) {
            JavaPlugin plugin = JavaPlugin.load(source, pluginsDir);
            plugins.add(plugin);
            pluginManager.enablePlugin(plugin);
        }
    }

    public void stop() {
        plugins.forEach(pluginManager::disablePlugin);
        plugins.clear();
        players.keySet().forEach(name -> channel(name).runPendingTasks());
    }

    public void reload() throws Exception {
        stop();
        start(sources);
    }

    public void join(String name) throws ReflectiveOperationException {
        players.put(name, new CraftPlayer(name));
        pluginManager.callEvent(new PlayerJoinEvent(players.get(name)));
    }

    public void quit(String name) throws ReflectiveOperationException {
        if (players.containsKey(name)) {
            pluginManager.callEvent(new PlayerQuitEvent(players.get(name)));
            // Tasks queued on an EmbeddedChannel's event loop run only when runPendingTasks is
            // called, whereas a real server's Netty event loop runs them by itself.
            channel(name).runPendingTasks();
            players.remove(name);
        }
    }

    public Map<String, Object> chat(String text) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text);
        String chat = json.toString();
        Map<String, Object> received = new LinkedHashMap<>();
        for (CraftPlayer player : players.values()) {
            player.getHandle().playerConnection.sendPacket(new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.a(chat)));
            received.put(player.getName(), channel(player.getName()).readOutbound());
        }
        return received;
    }
}
