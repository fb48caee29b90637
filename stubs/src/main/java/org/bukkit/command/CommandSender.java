// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
