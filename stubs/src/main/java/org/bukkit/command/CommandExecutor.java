// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
