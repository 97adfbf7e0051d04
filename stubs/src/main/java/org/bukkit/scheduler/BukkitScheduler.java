// Stand-in for Bukkit's BukkitScheduler: the timer that BukkitRunnable hands its task to.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

}
