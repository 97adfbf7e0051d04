// Stand-in for Bukkit's BukkitTask: the plug-in calls none of its members.
package org.bukkit.scheduler;

public interface BukkitTask {
}
