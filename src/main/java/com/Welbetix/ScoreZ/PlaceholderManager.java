/*
 * Expands placeholders in scoreboard text for one player. First a fixed set of built-in %...%
 * tokens is computed from the player, their world and the server, then PlaceholderAPI expands the
 * result when the plugin reports it present. Because the built-ins run first, a built-in token is
 * replaced before PlaceholderAPI sees it, and null text becomes an empty string.
 */
package com.Welbetix.ScoreZ;

import java.lang.reflect.Method;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlaceholderManager {

    private final ScoreZ plugin;

    public PlaceholderManager(ScoreZ plugin) {
        this.plugin = plugin;
    }

    public String parsePlaceholders(Player player, String text) {
        if (text == null) {
            return "";
        }

        text = processBuiltInPlaceholders(player, text);

        if (plugin.isPapiAvailable()) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }

        return text;
    }

    private String processBuiltInPlaceholders(Player player, String text) {
        Location loc = player.getLocation();

        // Each replace is a literal substitution over the whole string, and every value is
        // computed on each call even when its token is absent. "%player_x%" cannot match inside
        // "%player_x_precise%" because the closing % must come right after the x.
        text = text.replace("%player_name%", player.getName());
        text = text.replace("%player_displayname%", player.getDisplayName());
        text = text.replace("%player_world%", player.getWorld().getName());
        // String.format with no locale uses the default locale, so the decimal separator follows
        // the server's locale.
        text = text.replace("%player_health%", String.format("%.1f", player.getHealth()));
        text = text.replace("%player_max_health%", String.format("%.1f", player.getMaxHealth()));
        text = text.replace("%player_food%", Integer.toString(player.getFoodLevel()));
        text = text.replace("%player_xp_level%", Integer.toString(player.getLevel()));
        // The enum name is lowercased, so SURVIVAL shows as "survival".
        text = text.replace("%player_gamemode%", player.getGameMode().toString().toLowerCase());
        text = text.replace("%player_is_flying%", player.isFlying() ? "Yes" : "No");
        text = text.replace("%player_is_sneaking%", player.isSneaking() ? "Yes" : "No");

        text = text.replace("%player_x%", Integer.toString(loc.getBlockX()));
        text = text.replace("%player_y%", Integer.toString(loc.getBlockY()));
        text = text.replace("%player_z%", Integer.toString(loc.getBlockZ()));

        text = text.replace("%player_x_precise%", String.format("%.2f", loc.getX()));
        text = text.replace("%player_y_precise%", String.format("%.2f", loc.getY()));
        text = text.replace("%player_z_precise%", String.format("%.2f", loc.getZ()));

        text = text.replace("%world_name%", player.getWorld().getName());
        text = text.replace("%world_players%", Integer.toString(player.getWorld().getPlayers().size()));
        text = text.replace("%world_time%", getWorldTimeFormatted(player.getWorld().getTime()));
        text = text.replace("%world_weather%", getWorldWeather(player));

        text = text.replace("%server_online%", Integer.toString(plugin.getServer().getOnlinePlayers().size()));
        text = text.replace("%server_max_players%", Integer.toString(plugin.getServer().getMaxPlayers()));
        text = text.replace("%server_tps%", getTps());
        text = text.replace("%server_name%", plugin.getServer().getName());
        text = text.replace("%server_version%", plugin.getServer().getVersion());

        text = text.replace("%player_direction%", getCardinalDirection(loc.getYaw()));

        return text;
    }

    /**
     * Adding 6000 makes tick 0 read as 6:00, and each 1000 ticks is one hour of a 24000-tick day.
     * Tick 1500 becomes 7500, giving hours 7 and minutes 500*60/1000 = 30, so "7:30 AM". Tick
     * 18000 becomes 24000, which wraps to 0 and gives "12:00 AM".
     */
    private String getWorldTimeFormatted(long time) {
        time = time + 6000;
        time = time % 24000;

        int hours = (int)(time / 1000);
        int minutes = (int)(time % 1000 * 60 / 1000);
        // The period is chosen before the 12-hour conversion, so hour 13 becomes "1" with PM.
        String period = hours < 12 ? "AM" : "PM";
        if (hours == 0) hours = 12;
        else if (hours > 12) hours -= 12;

        return String.format("%d:%02d %s", hours, minutes, period);
    }

    private String getWorldWeather(Player player) {
        // Thunder is checked first, so it takes precedence over rain.
        if (player.getWorld().isThundering()) {
            return "Thundering";
        } else if (player.getWorld().hasStorm()) {
            return "Raining";
        } else {
            return "Clear";
        }
    }

    private String getCardinalDirection(float yaw) {
        // Yaw 0 faces south and grows clockwise: 90 west, 180 north, 270 east. Java's % keeps
        // the sign, so adding 360 maps negative yaw into 0–360. For example, -90 becomes 270,
        // which returns "E".
        yaw = (yaw % 360 + 360) % 360;
        if (yaw >= 315 || yaw < 45) return "S";
        if (yaw >= 45 && yaw < 135) return "W";
        if (yaw >= 135 && yaw < 225) return "N";
        return "E";
    }

    /**
     * getTPS is looked up by reflection on the server object at run time. Any failure, such as the
     * method being absent or returning something other than a double array, yields "N/A". Only the
     * first array entry is shown.
     */
    private String getTps() {
        try {
            Object serverObj = plugin.getServer();
            Method tpsMethod = serverObj.getClass().getMethod("getTPS");
            double[] tps = (double[]) tpsMethod.invoke(serverObj);
            return String.format("%.1f", tps[0]);
        } catch (Exception e) {
            return "N/A";
        }
    }

}
