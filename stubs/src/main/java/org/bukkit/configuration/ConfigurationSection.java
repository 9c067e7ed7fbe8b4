// Stand-in for the Bukkit API's configuration: a YAML map read by dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<?, ?> map;

    public ConfigurationSection(Map<?, ?> map) {
        this.map = map;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? new ConfigurationSection((Map<?, ?>) value) : null;
    }

    /**
     * The deep flag is ignored here and only top-level keys come back, while Bukkit's
     * getKeys(true) also gives nested keys as dotted paths.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            Object next = null;
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    if (String.valueOf(entry.getKey()).equals(key)) {
                        next = entry.getValue();
                    }
                }
            }
            value = next;
        }
        return value;
    }
}
