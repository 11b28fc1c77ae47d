/*
 * Extends PlaceholderAPI's EZPlaceholderHook under a fixed identifier, and answers each
 * placeholder request by returning the requested text unchanged, whoever the player is.
 */
package bg.me.mrivanplays;

import me.clip.placeholderapi.external.EZPlaceholderHook;

import org.bukkit.entity.Player;

public class PlaceholderHook extends EZPlaceholderHook {

    private UltraChatFormat plugin;

    public PlaceholderHook(UltraChatFormat plugin) {
        super(plugin, "UltraChatFormat PlaceholderHook");
        this.plugin = plugin;
    }

    @Override
    public String onPlaceholderRequest(Player p, String s) {
        return s;
    }
}
