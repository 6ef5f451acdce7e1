// Stand-in for the Bukkit API: colour codes in chat text.
package org.bukkit;

/**
 * Translates alternate colour codes only, with no colour constants, unlike Bukkit's ChatColor
 * enum.
 */
public final class ChatColor {

    private static final String CODES = "0123456789abcdefklmnor";

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        StringBuilder result = new StringBuilder(text);
        for (int i = 0; i < result.length() - 1; i++) {
            char code = Character.toLowerCase(result.charAt(i + 1));
            if (result.charAt(i) == altColorChar && CODES.indexOf(code) >= 0) {
                result.setCharAt(i, '\u00a7');
                result.setCharAt(++i, code);
            }
        }
        return result.toString();
    }
}
