// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
}
