// Stand-in for PlaceholderAPI: replaces each %name% it was given a value for, and leaves the rest.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    /**
     * Values by placeholder name, without the % signs; the stand-in server's papi line fills it.
     */
    public static final Map<String, String> VALUES = new HashMap<>();

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        for (Map.Entry<String, String> entry : VALUES.entrySet()) {
            text = text.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return text;
    }

}
