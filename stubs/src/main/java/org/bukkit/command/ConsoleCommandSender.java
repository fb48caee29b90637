// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.command;

import java.util.*;
import org.bukkit.Server;

/** The server console: every permission; messages print as "[Console] text" and are kept raw. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;
    private final List<String> messages = new ArrayList<>();

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        server.print("[Console] " + message);
    }

    @Override public String getName() { return "CONSOLE"; }

    @Override public boolean hasPermission(String permission) { return true; }

    public List<String> getMessages() { return messages; }
}
