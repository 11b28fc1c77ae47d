// Stand-in for PlaceholderAPI.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.external.EZPlaceholderHook;

import org.bukkit.entity.Player;

public class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, EZPlaceholderHook> hooks = new HashMap<>();

    public static void registerPlaceholderHook(String identifier, EZPlaceholderHook hook) {
        hooks.put(identifier, hook);
    }

    public static boolean containsPlaceholders(String text) {
        return PLACEHOLDER.matcher(text).find();
    }

    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            if (hooks.containsKey(matcher.group(1))) {
                // A hook returning null makes replace throw here; PlaceholderAPI leaves that
                // placeholder unchanged.
                text = text.replace(matcher.group(), hooks.get(matcher.group(1)).onPlaceholderRequest(player, matcher.group(2)));
            }
        }
        return text;
    }
}
