// Stand-in for Bukkit's Objective.
package org.bukkit.scoreboard;

public interface Objective {

    void unregister();

    void setDisplaySlot(DisplaySlot slot);

    Score getScore(String entry);

}
