// Stand-in for Bukkit's Player: the members the plug-in calls, declared here directly.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends CommandSender {

    UUID getUniqueId();

    String getDisplayName();

    World getWorld();

    Location getLocation();

    double getHealth();

    /**
     * Bukkit marks getMaxHealth deprecated; this stub does not.
     */
    double getMaxHealth();

    int getFoodLevel();

    int getLevel();

    GameMode getGameMode();

    boolean isFlying();

    boolean isSneaking();

    void setScoreboard(Scoreboard scoreboard);

}
