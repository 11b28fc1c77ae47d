// Stand-in for PlaceholderAPI's hook base class.
package me.clip.placeholderapi.external;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class EZPlaceholderHook {

    public EZPlaceholderHook(JavaPlugin plugin, String identifier) {
        // Registers now; the real one waits for hook().
        PlaceholderAPI.registerPlaceholderHook(identifier, this);
    }

    public abstract String onPlaceholderRequest(Player player, String params);
}
