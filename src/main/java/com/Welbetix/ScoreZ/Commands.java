/*
 * Turns the first command argument into one of four actions, each behind its own sender and
 * permission checks, and sends every reply through the same '&'-code colour translation. Reload
 * and toggle change state held by the plugin and its Config, then redraw or clear boards through
 * the plugin. Worlds and info only read the Config to report which world settings apply. A missing
 * or unknown argument falls back to the help text, and every path returns true.
 */
package com.Welbetix.ScoreZ;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

    private final ScoreZ plugin;

    public Commands(ScoreZ plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        // Matching is case-insensitive, so "RELOAD" and "reload" reach the same branch; any
        // arguments after the first are ignored.
        switch (args[0].toLowerCase()) {
            case "reload":
                if (!sender.hasPermission("scorez.reload")) {
                    sender.sendMessage(colorize("&cYou don't have permission to use this command."));
                    return true;
                }

                plugin.reloadPluginConfig();
                sender.sendMessage(colorize("&aScoreZ configuration reloaded successfully!"));
                return true;

            case "toggle":
                // Senders that are not players are refused because the toggle state is kept per
                // player UUID and the board belongs to a player.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(colorize("&cThis command can only be used by players."));
                    return true;
                }

                if (!player.hasPermission("scorez.toggle")) {
                    player.sendMessage(colorize("&cYou don't have permission to use this command."));
                    return true;
                }

                // The flip happens first, and the check below then reads the combined result,
                // which also counts the global switch and disabled worlds. So a player who toggles
                // on inside a disabled world still gets the "disabled" reply and a cleared board.
                plugin.getConfigManager().toggleScoreboard(player);

                if (plugin.getConfigManager().isScoreboardEnabledFor(player)) {
                    plugin.updateScoreboard(player);
                    player.sendMessage(colorize("&aScoreboard enabled!"));
                } else {
                    // Clearing swaps in an empty board rather than just stopping updates, because
                    // the updaters only skip disabled players and would otherwise leave the old
                    // sidebar on screen.
                    plugin.removeScoreboard(player);
                    player.sendMessage(colorize("&cScoreboard disabled!"));
                }
                return true;

            case "worlds":
                // Listing worlds reuses the reload permission; there is no separate node for it.
                if (!sender.hasPermission("scorez.reload")) {
                    sender.sendMessage(colorize("&cYou don't have permission to use this command."));
                    return true;
                }

                listWorlds(sender);
                return true;

            case "info":
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(colorize("&cThis command can only be used by players."));
                    return true;
                }

                showPlayerInfo(player);
                return true;

            default:
                sendHelpMessage(sender);
                return true;
        }
    }

    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage(colorize("&e&l----- ScoreZ Help -----"));
        sender.sendMessage(colorize("&6/scorez toggle &7- Toggle your scoreboard visibility"));
        sender.sendMessage(colorize("&6/scorez info &7- Show your current world scoreboard info"));

        // Only senders who may run reload and worlds see those two lines.
        if (sender.hasPermission("scorez.reload")) {
            sender.sendMessage(colorize("&6/scorez reload &7- Reload the plugin configuration"));
            sender.sendMessage(colorize("&6/scorez worlds &7- List all worlds and their scoreboard status"));
        }
    }

    private void listWorlds(CommandSender sender) {
        sender.sendMessage(colorize("&e&l----- World Scoreboards -----"));

        for (World world : Bukkit.getWorlds()) {
            String worldName = world.getName();

            // Custom is decided by object identity. getConfigForWorld returns the shared default
            // object when no world entry matches or per-world mode is off, so any other object
            // means the world has its own section. Looking up "__default__" yields that shared
            // default as long as no world is configured under that name.
            boolean hasCustomConfig = plugin.getConfigManager().getConfigForWorld(worldName) !=
                    plugin.getConfigManager().getConfigForWorld("__default__");

            int playersInWorld = world.getPlayers().size();

            sender.sendMessage(colorize(String.format(
                    "&6%s &7- Players: &f%d &7| Config: %s",
                    worldName, playersInWorld, hasCustomConfig ? "&aCustom" : "&7Default")
            ));
        }

        sender.sendMessage(colorize("&7"));
        sender.sendMessage(colorize("&7Custom configs are defined in the worlds section of config.yml"));
    }

    private void showPlayerInfo(Player player) {
        String worldName = player.getWorld().getName();
        Config.WorldConfig worldConfig = plugin.getConfigManager().getConfigForWorld(worldName);
        // Same identity test as in listWorlds.
        boolean isCustomConfig = worldConfig != plugin.getConfigManager().getConfigForWorld("__default__");
        boolean isEnabled = plugin.getConfigManager().isScoreboardEnabledFor(player);

        player.sendMessage(colorize("&e&l----- Your Scoreboard Info -----"));
        player.sendMessage(colorize("&6Current World: &f" + worldName));
        player.sendMessage(colorize("&6Scoreboard Status: " +
                (isEnabled ? "&aEnabled" : "&cDisabled")));
        player.sendMessage(colorize("&6Configuration Type: " +
                (isCustomConfig ? "&aWorld-Specific" : "&7Default")));
        // Shows the title of the current animation frame with colour codes translated, but %...%
        // placeholders are left unexpanded here.
        player.sendMessage(colorize("&6Current Title: &r" +
                plugin.colorize(worldConfig.getCurrentTitle())));

        if (worldConfig.getAnimationConfig().isEnabled()) {
            player.sendMessage(colorize("&6Animation: &aEnabled &7(Interval: " +
                    worldConfig.getAnimationConfig().getInterval() + " ticks)"));
        } else {
            player.sendMessage(colorize("&6Animation: &cDisabled"));
        }

        // Counts the configured lines; animated overrides replace lines in place and do not change
        // the count.
        player.sendMessage(colorize("&6Lines Count: &f" + worldConfig.getLines().size()));
    }

    /**
     * translateAlternateColorCodes converts '&' only when it is followed by a valid colour or
     * format code character.
     */
    private String colorize(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

}
