/*
 * Suggests tab completions for the gd command, to players only. The first argument is completed
 * from the player subcommands, plus the admin ones when the sender has getdown.admin. The second
 * argument is completed from the IDs of all loaded arenas, but only after a subcommand that takes
 * an arena ID. Any other position, and any console sender, gets an empty list.
 */
package cz.valbenor.hrdaGetDown;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class ArenaTabCompleter implements TabCompleter {

    private final HrdaGetDown plugin;

    public ArenaTabCompleter(HrdaGetDown plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (sender instanceof Player p) {
            List<String> completions = new ArrayList<>();
            if (args.length == 1) {
                // Everyone gets join, leave and spectate. The list is copied into an ArrayList so
                // the admin names can be appended.
                List<String> subcommands = new ArrayList<>(Arrays.asList("join", "leave", "spectate"));
                if (p.hasPermission("getdown.admin")) {
                    subcommands.addAll(Arrays.asList("create", "stop", "start", "setmainlobby", "setwaitinglobby", "setmapspawn", "setmapfloor", "setmapcorner1", "setmapcorner2", "setshop", "addshopnpc", "addpvpspawn", "generate", "clear", "delete", "setmaxplayers", "setminplayers", "sign"));
                }
                return StringUtil.copyPartialMatches(args[0], subcommands, new ArrayList<>());
            }
            if (args.length == 2) {
                // Lowercasing lets a subcommand typed in capitals still match. Create and leave
                // are not in this list, so they get no ID suggestions.
                String action = args[0].toLowerCase();
                List<String> needsArenaId = Arrays.asList("join", "stop", "start", "setmainlobby", "setwaitinglobby", "setmapspawn", "setmapfloor", "setmapcorner1", "setmapcorner2", "setshop", "addshopnpc", "addpvpspawn", "generate", "clear", "delete", "setmaxplayers", "setminplayers", "sign", "spectate");

                if (needsArenaId.contains(action)) {
                    List<String> arenaIds = new ArrayList<>();
                    for (Arena arena : plugin.getArenaManager().getArenas()) {
                        arenaIds.add(arena.getId());
                    }
                    // copyPartialMatches keeps the IDs that start with what was typed, ignoring
                    // case, so an empty second argument lists every arena.
                    return StringUtil.copyPartialMatches(args[1], arenaIds, new ArrayList<>());
                }
            }
            // A third or later argument gets no suggestions.
            return Collections.emptyList();
        }

        // Kdyz to vyuziva konzole, tak se nic nenavrhuje
        return Collections.emptyList();
    }
}
