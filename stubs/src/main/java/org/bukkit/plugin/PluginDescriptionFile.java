// Stand-in for Bukkit's view of plugin.yml.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Bukkit's class does not extend FileConfiguration.
 */
public class PluginDescriptionFile extends FileConfiguration {

    public PluginDescriptionFile(Object values) {
        super(values);
    }

    public String getVersion() {
        return getString("version");
    }
}
