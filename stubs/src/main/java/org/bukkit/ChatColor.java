// Stand-in for Bukkit's chat colours.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GREEN, RED, WHITE, YELLOW;

    @Override
    public String toString() {
        return "§" + "acfe".charAt(ordinal());
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Uppercase codes stay untranslated, unlike in Bukkit.
        return text.replaceAll(Pattern.quote("" + altColorChar) + "(?=[0-9a-fk-or])", "§");
    }
}
