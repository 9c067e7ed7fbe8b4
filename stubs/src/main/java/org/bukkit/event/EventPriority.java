// Stand-in for the Bukkit API's event priorities.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW, HIGH and MONITOR.
     */
    NORMAL, HIGHEST
}
