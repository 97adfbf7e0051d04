package com.Welbetix.ScoreZ;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Draws the board when a player joins, swaps it when they change world and drops it when they
 * leave.
 */
public class PlayerEvents implements Listener {

    private final ScoreZ plugin;

    public PlayerEvents(ScoreZ plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.updateScoreboard(event.getPlayer());
    }

    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();

        // The new world may be disabled, and updateScoreboard alone would leave the old board up.
        if (plugin.getConfigManager().isScoreboardEnabledFor(player)) {
            plugin.updateScoreboard(player);
        } else {
            plugin.removeScoreboard(player);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Also drops the cached board, so a player who comes back gets a fresh one.
        plugin.removeScoreboard(event.getPlayer());
    }

}
