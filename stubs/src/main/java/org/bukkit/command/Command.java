// Stand-in for Bukkit's Command: what the server runs for a typed command.
package org.bukkit.command;

public abstract class Command {

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

}
