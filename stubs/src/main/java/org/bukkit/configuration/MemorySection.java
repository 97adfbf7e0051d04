// Stand-in for Bukkit's MemorySection: a configuration section over the maps that SnakeYAML reads.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    private final Map<?, ?> values;

    public MemorySection(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * Walks the path one dot-separated part at a time. Keys are compared as text, so a YAML key
     * such as 0 is found as "0". Null when a part is missing.
     */
    private Object get(String path) {
        Object value = values;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = null;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(part)) {
                    value = entry.getValue();
                }
            }
        }
        return value;
    }

    /**
     * Keys in file order, as text. Only this section's own keys: the plug-in never asks for deep
     * ones.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object key : values.keySet()) {
            keys.add(String.valueOf(key));
        }
        return keys;
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : String.valueOf(value);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    /**
     * Scalars in the list come back as text; nested lists and sections are skipped. A missing
     * path or a value that is no list gives an empty list.
     */
    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            for (Object item : items) {
                if (item != null && !(item instanceof Map) && !(item instanceof List)) {
                    list.add(String.valueOf(item));
                }
            }
        }
        return list;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new MemorySection(map) : null;
    }

}
