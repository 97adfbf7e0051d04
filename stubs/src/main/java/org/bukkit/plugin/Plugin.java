// Stand-in for Bukkit's Plugin: the plug-in calls none of its members, it only hands it on.
package org.bukkit.plugin;

public interface Plugin {
}
