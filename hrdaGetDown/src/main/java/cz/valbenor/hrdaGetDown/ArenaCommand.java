/*
 * Routes a player's subcommand, lowercased from args[0], to the arena manager, the game listener
 * or the arena itself, and replies with messages looked up through the plugin. Console senders are
 * turned away before any argument is read. Join, spectate and leave are handled first; admin
 * actions then look up the arena named in args[1], with create handled before that lookup has to
 * succeed. Every switch case that ends with break reaches one saveArena call at the end, so setup
 * changes are stored; stop, delete, create and failed checks return before it.
 */
package cz.valbenor.hrdaGetDown;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the plugin command. Join, spectate and leave are open to any player. Every other action requires
 * getdown.admin and an arena id in args[1].
 */
public class ArenaCommand implements CommandExecutor {
    private final HrdaGetDown plugin;

    public ArenaCommand(HrdaGetDown plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage text; every error is
     * reported by a message sent here.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can be only executed by player.");
            return true;
        }

        Player p = (Player) sender;

        // A bare command with no arguments shows the help list instead of an error.
        if (args.length == 0) {
            sendHelp(p);
            return true;
        }

        // Lowercasing makes the subcommand case-insensitive, but args[1] is passed on exactly as
        // typed.
        String action = args[0].toLowerCase();
        ArenaManager manager = plugin.getArenaManager();


        if (action.equals("join")) {
            if (args.length < 2) {
                p.sendMessage(plugin.getMessage("commands.usage-join"));
                return true;
            }
            // No id check happens here; the manager decides whether the arena exists and what to
            // tell the player.
            manager.joinArena(p, args[1]);
            return true;
        }

        if (action.equals("spectate")) {
            if (args.length < 2) {
                p.sendMessage(plugin.getMessage("commands.usage-spectate"));
                return true;
            }
            // Unlike join, spectate looks the arena up itself and reports an unknown id here.
            Arena spectated = manager.getArenaById(args[1]);
            if (spectated == null) {
                p.sendMessage(plugin.getMessage("commands.arena-not-found").replace("%id%", args[1]));
                return true;
            }
            spectated.addSpectator(p);
            return true;
        }

        if (action.equals("leave")) {
            // Needs no id, because the manager finds the player's arena from the player.
            manager.leaveArena(p);
            return true;
        }

        // The permission check comes after join and leave so ordinary players can still use those
        // two, and spectate.
        if (!p.hasPermission("getdown.admin")) {
            p.sendMessage(plugin.getMessage("commands.no-permission"));
            return true;
        }

        if (args.length < 2) {
            p.sendMessage(plugin.getMessage("commands.missing-id"));
            return true;
        }

        // For example, "/gd setmapspawn a1" gives action "setmapspawn" and arenaId "a1".
        String arenaId = args[1];
        Arena a = manager.getArenaById(arenaId);

        // Create is the only action that needs the arena to be absent, so it runs before the
        // not-found check and returns before the final save.
        if (action.equals("create")) {
            if (a != null) p.sendMessage(plugin.getMessage("commands.arena-exists").replace("%id%", arenaId));
            else {
                manager.createArena(arenaId);
                p.sendMessage(plugin.getMessage("commands.arena-created").replace("%id%", arenaId));
            }
            return true;
        }

        // Every later action needs an existing arena, so a is non-null from here on.
        if (a == null) {
            p.sendMessage(plugin.getMessage("commands.arena-not-found").replace("%id%", arenaId));
            return true;
        }


        // Ends the game through the listener, which restores players and resets the arena, and
        // returns before the save.
        if (action.equalsIgnoreCase("stop")) {
            plugin.getArenaListener().endGame(a);
            p.sendMessage(plugin.getMessage("commands.arena-stopped").replace("%id%", arenaId));
            return true;
        }

        // Each location setter takes the admin's current position, including the facing direction.
        switch (action) {
            case "setmainlobby":
                a.setMainLobby(p.getLocation());
                p.sendMessage(plugin.getMessage("commands.setup-success").replace("%type%", "Main Lobby"));
                break;

            case "setwaitinglobby":
                a.setWaitingLobby(p.getLocation());
                p.sendMessage(plugin.getMessage("commands.setup-success").replace("%type%", "Waiting Lobby"));
                break;

            case "setmapspawn":
                a.setMapSpawn(p.getLocation());
                p.sendMessage(plugin.getMessage("commands.setup-success").replace("%type%", "Map Spawn"));
                break;

            // Only one corner changes; the other is passed back as its current value, so the two
            // corners can be set in either order.
            case "setmapcorner1":
                a.setMapCorners(p.getLocation(), a.getMapCorner2());
                p.sendMessage(plugin.getMessage("commands.setup-success").replace("%type%", "Corner 1"));
                break;

            case "setmapcorner2":
                a.setMapCorners(a.getMapCorner1(), p.getLocation());
                p.sendMessage(plugin.getMessage("commands.setup-success").replace("%type%", "Corner 2"));
                break;
            // Only the height is kept, and the reply shows the raw double, such as 64.0.
            case "setmapfloor":
                a.setMapFloorY(p.getLocation().getY());
                p.sendMessage(plugin.getMessage("commands.setup-floor").replace("%y%", String.valueOf(p.getLocation().getY())));
                break;

            case "setshop":
                a.setShopLobby(p.getLocation());
                p.sendMessage(plugin.getMessage("commands.setup-success").replace("%type%", "Shop Lobby"));
                break;

            case "addshopnpc":
                a.addShopNPC(p.getLocation());
                p.sendMessage(plugin.getMessage("commands.npc-added"));
                break;

            case "addpvpspawn":
                a.addPvpSpawn(p.getLocation());
                p.sendMessage(plugin.getMessage("commands.pvp-spawn-added"));
                break;

            case "generate":
                a.generateMap();
                p.sendMessage(plugin.getMessage("commands.generate-success"));
                break;

            case "clear":
                a.clearMap();
                p.sendMessage(plugin.getMessage("commands.clear-success"));
                break;

            case "start":
                // A manual start needs at least two players; with fewer, the reply is sent and
                // nothing is saved.
                if (a.getPlayers().size() < 2) {
                    p.sendMessage(plugin.getMessage("commands.cannot-start-empty"));
                    return true;
                }
                a.startFalling();
                p.sendMessage(plugin.getMessage("commands.arena-started-manual").replace("%id%", arenaId));
                break;

            case "delete":
                if (a == null) {
                    p.sendMessage(plugin.getMessage("commands.arena-not-found").replace("%id%", arenaId));
                    return true;
                }
                // The game is ended first, so players are restored before the arena leaves the
                // manager's list and its config entry is deleted; the early return keeps saveArena
                // from writing it back.
                plugin.getArenaListener().endGame(a);
                manager.getArenas().remove(a);
                plugin.getConfigManager().deleteArena(arenaId);
                p.sendMessage(plugin.getMessage("commands.arena-deleted").replace("%id%", arenaId));
                return true;

            case "setminplayers":
                if (args.length < 3) {
                    p.sendMessage("§cUsage: /gd setminplayers <id> <number>");
                    return true;
                }
                int min;
                try {
                    // Zero and negative values throw the same exception as non-numbers, so both
                    // get one error reply.
                    min = Integer.parseInt(args[2]);
                    if (min <= 0) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    p.sendMessage("§cNumber needs to be higher than 0.");
                    return true;
                }

                // The minimum may equal the maximum; with a maximum of 8, values 1 to 8 are
                // accepted.
                if (min > a.getMaxPlayers()) {
                    p.sendMessage("§cThe minplayers cannot be higher than maximum (" + a.getMaxPlayers() + ").");
                    return true;
                }
                a.setMinPlayers(min);
                p.sendMessage("§aMinimum player for " + arenaId + " has been set to " + min + ".");
                break;

            case "setmaxplayers":
                if (args.length < 3) {
                    p.sendMessage("§cUsage: /gd setmaxplayers <id> <number>");
                    return true;
                }
                int max;
                try {
                    max = Integer.parseInt(args[2]);
                    // Same rules mirrored: the maximum must be above zero and at least the current
                    // minimum, so with a minimum of 2 a value of 1 is refused.
                    if (max <= 0) throw new NumberFormatException();
                } catch (NumberFormatException e) {
                    p.sendMessage("§cNumber needs to be higher than 0.");
                    return true;
                }

                if (max < a.getMinPlayers()) {
                    p.sendMessage("§cThe maxplayers cannot be lower than minimum (" + a.getMinPlayers() + ").");
                    return true;
                }
                a.setMaxPlayers(max);
                p.sendMessage("§aMaximum player for " + arenaId + " has been set to " + max + ".");
                break;

            case "sign":
                // Picks the block the player is looking at within 5 blocks, or null if there is
                // none.
                org.bukkit.block.Block target = p.getTargetBlockExact(5);

                if (target != null && target.getState() instanceof org.bukkit.block.Sign) {
                    org.bukkit.block.Sign sign = (org.bukkit.block.Sign) target.getState();

                    sign.setLine(0, "§8[§eGetDown§8]");
                    sign.setLine(1, arenaId);
                    sign.setLine(2, "§a▶ Join ◀");
                    // The player count is a snapshot taken when the sign is made; nothing here
                    // refreshes it.
                    sign.setLine(3, "§7" + a.getPlayers().size() + "/" + a.getMaxPlayers());

                    // Writes the edited state back to the world; without it the new text stays
                    // only on the copy returned by getState.
                    sign.update();
                    p.sendMessage(plugin.getMessage("commands.sign-created").replace("%id%", arenaId));
                } else {
                    p.sendMessage(plugin.getMessage("commands.not-looking-at-sign"));
                    return true;
                }
                break;
            default:
                // An unknown action returns early, so the arena is not saved.
                p.sendMessage(plugin.getMessage("commands.invalid-admin-action"));
                return true;
        }

        // Reached only through a break in the switch, which stores the setup change.
        plugin.getConfigManager().saveArena(a);
        return true;
    }

    private void sendHelp(Player p) {
        p.sendMessage(plugin.getMessage("help.header"));
        p.sendMessage(plugin.getMessage("help.join"));
        p.sendMessage(plugin.getMessage("help.leave"));

        // The admin setup lines are sent only to players with getdown.admin; everyone gets the
        // header, join and leave lines.
        if (p.hasPermission("getdown.admin")) {
            p.sendMessage(plugin.getMessage("help.admin-header"));
            p.sendMessage(plugin.getMessage("help.admin-setup1"));
            p.sendMessage(plugin.getMessage("help.admin-setup2"));
            p.sendMessage(plugin.getMessage("help.admin-setup3"));
        }
    }
}
