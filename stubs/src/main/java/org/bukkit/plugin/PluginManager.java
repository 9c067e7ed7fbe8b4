// Stand-in for the Bukkit API's plug-in manager: enables and disables plug-ins and calls their events.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Set<JavaPlugin> enabled = new HashSet<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        HandlerList.listeners.add(listener);
    }

    public void enablePlugin(JavaPlugin plugin) {
        enabled.add(plugin);
        plugin.onEnable();
    }

    /**
     * Unlike Bukkit, disabling here does not unregister the plug-in's listeners; only
     * HandlerList.unregisterAll removes them.
     */
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
        }
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Listener listener : HandlerList.listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }
}
