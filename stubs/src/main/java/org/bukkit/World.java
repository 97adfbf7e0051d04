// Stand-in for Bukkit's World: the members the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public interface World {

    String getName();

    List<Player> getPlayers();

    long getTime();

    boolean hasStorm();

    boolean isThundering();

}
