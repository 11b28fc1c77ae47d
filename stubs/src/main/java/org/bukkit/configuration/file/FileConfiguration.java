// Stand-in for Bukkit's YAML configuration.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {

    private final Object[] sections;

    public FileConfiguration(Object... sections) {
        this.sections = sections;
    }

    public String getString(String path) {
        // Non-string values throw ClassCastException here; Bukkit returns their toString().
        return (String) get(path);
    }

    public String getString(String path, String def) {
        String value = getString(path);
        return value == null ? def : value;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public Object get(String path) {
        for (Object value : sections) {
            for (String key : path.split("\\.")) {
                value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
            }
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
