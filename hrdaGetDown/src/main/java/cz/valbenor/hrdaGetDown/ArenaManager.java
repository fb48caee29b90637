package cz.valbenor.hrdaGetDown;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Owns every loaded arena in one list and handles joining and leaving; arena IDs are compared
 * case-sensitively.
 * Lookups scan the list in order and take the first match, so a duplicate id is never reached.
 */
public class ArenaManager {

    private final List<Arena> arenas = new ArrayList<>();
    private final HrdaGetDown plugin;

    public ArenaManager(HrdaGetDown plugin) {
        this.plugin = plugin;
    }

    public void createArena(String id) {
        arenas.add(new Arena(plugin, id));
    }

    public Arena getArenaById(String id) {
        return arenas.stream().filter(a -> a.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * Returns the live list, so callers that add to or remove from it change the manager's arenas
     * directly.
     */
    public List<Arena> getArenas() {
        return arenas;
    }

    public void addArenaObject(Arena arena) {
        arenas.add(arena);
    }

    /**
     * The checks run in order and stop at the first failure: unknown ID, game not in LOBBY,
     * already in this or another arena (spectating included), arena full.
     * Only then is the player added to both lists.
     */
    public void joinArena(Player player, String id) {
        Arena arena = getArenaById(id);

        if (arena == null) {
            player.sendMessage(plugin.getMessage("commands.arena-not-found").replace("%id%", id));
            return;
        }

        if (arena.getState() != ArenaState.LOBBY) {
            player.sendMessage(plugin.getMessage("arena.join-already-running"));
            return;
        }

        if (getArenaByPlayer(player.getUniqueId()) != null) {
            player.sendMessage(plugin.getMessage("arena.already-in-arena"));
            return;
        }

        if (arena.getPlayers().size() >= arena.getMaxPlayers()) {
            player.sendMessage(plugin.getMessage("arena.full"));
            return;
        }

        // A joining player goes into both sets, so everyone in the lobby counts as alive when the
        // game starts.
        arena.getPlayers().add(player.getUniqueId());
        arena.getAlivePlayers().add(player.getUniqueId());

        // The inventory is saved before the teleport and the clear, so it is not lost.
        plugin.getInventoryManager().saveAndClearInventory(player);

        if (arena.getWaitingLobby() != null) {
            player.teleport(arena.getWaitingLobby());
        }

        player.getInventory().clear();
        arena.updateScoreboards();

        arena.broadcast(plugin.getMessage("join-message")
                .replace("%player%", player.getName())
                .replace("%current%", String.valueOf(arena.getPlayers().size()))
                .replace("%max%", String.valueOf(arena.getMaxPlayers())));

        // The countdown starts once the minimum is reached; isCountdownStarted stops later joins
        // from starting a second one.
        if (arena.getState() == ArenaState.LOBBY
                && arena.getPlayers().size() >= arena.getMinPlayers()
                && !arena.isCountdownStarted()) {

            arena.broadcast(plugin.getMessage("arena.lobby-countdown-start"));
            arena.startLobbyCountdown();
        }

        org.bukkit.inventory.ItemStack selector = new org.bukkit.inventory.ItemStack(org.bukkit.Material.CLOCK);
        org.bukkit.inventory.meta.ItemMeta meta = selector.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§a§lVýběr Týmu §7(Pravé tlačítko)");
            selector.setItemMeta(meta);
        }
        // The selector is placed after the clears, so it is the only item left.
        player.getInventory().setItem(0, selector);
    }


    public void leaveArena(Player player) {
        Arena arena = getArenaByPlayer(player.getUniqueId());
        if (arena == null) {
            player.sendMessage(plugin.getMessage("arena.leave-not-in-arena"));
            return;
        }

        // Spectators leave through removeSpectator and skip the player bookkeeping.
        if (arena.isSpectator(player.getUniqueId())) {
            arena.removeSpectator(player);
            player.sendMessage(plugin.getMessage("arena.leave-success"));
            return;
        }

        // The player is removed before checkWinner so the leaver is not counted among the alive
        // players.
        arena.getPlayers().remove(player.getUniqueId());
        arena.getAlivePlayers().remove(player.getUniqueId());

        if (arena.getState() == ArenaState.FIGHT) {
            plugin.getArenaListener().checkWinner(arena);
        }

        if (arena.getMainLobby() != null) {
            player.teleport(arena.getMainLobby());
        }

        player.getInventory().clear();
        plugin.getInventoryManager().restoreInventory(player);
        player.sendMessage(plugin.getMessage("arena.leave-success"));
        arena.broadcast(plugin.getMessage("arena.leave-broadcast")
                .replace("%player%", player.getName()));

        arena.removeScoreboard(player);
        // Runs last, after the player has already been removed.
        arena.checkPlayerCount();
    }

    /**
     * Linear scan that returns the first arena listing this UUID, or null if none does.
     * Spectators also match, so callers must check isSpectator when it matters.
     */
    public Arena getArenaByPlayer(UUID uuid) {
        return arenas.stream().filter(a -> a.getPlayers().contains(uuid) || a.isSpectator(uuid)).findFirst().orElse(null);
    }
}
