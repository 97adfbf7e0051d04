// Stand-in for Bukkit's Server: the members that the plug-in and the Bukkit class call.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {

    String getName();

    String getVersion();

    Collection<? extends Player> getOnlinePlayers();

    int getMaxPlayers();

    List<World> getWorlds();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ScoreboardManager getScoreboardManager();

}
