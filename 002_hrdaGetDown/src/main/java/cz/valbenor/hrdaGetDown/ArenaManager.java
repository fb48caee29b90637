package cz.valbenor.hrdaGetDown;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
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

    public List<Arena> getArenas() {
        return arenas;
    }

    public void addArenaObject(Arena arena) {
        arenas.add(arena);
    }

    /**
     * Checks run in this order: the arena exists, it is in LOBBY, the player is not already in it,
     * and it has room. Only then is the player added to both lists.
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
        
        if (arena.getPlayers().contains(player.getUniqueId())) {
            player.sendMessage(plugin.getMessage("arena.already-in-arena"));
            return;
        }
        
        if (arena.getPlayers().size() >= arena.getMaxPlayers()) {
            player.sendMessage(plugin.getMessage("arena.full"));
            return;
        }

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


        // The lobby countdown starts once the minimum player count is reached, unless a countdown
        // has already started.
        if (arena.getState() == ArenaState.LOBBY &&
            arena.getPlayers().size() >= arena.getMinPlayers() &&
            !arena.isCountdownStarted()) {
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

    /**
     * Spectators also match, so callers must check isSpectator when it matters.
     */
    public Arena getArenaByPlayer(UUID uuid) {
        return arenas.stream().filter(a -> a.getPlayers().contains(uuid) || a.isSpectator(uuid)).findFirst().orElse(null);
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

        // The player is removed from both lists before checkWinner, so the leaver is not counted
        // as alive.
        arena.getPlayers().remove(player.getUniqueId());
        arena.getAlivePlayers().remove(player.getUniqueId());


        if (arena.getState() == ArenaState.FIGHT) {
            plugin.getArenaListener().checkWinner(arena);
        }

        if (arena.getMainLobby() != null) {
            player.teleport(arena.getMainLobby());
        }
        player.getInventory().clear();

        player.sendMessage(plugin.getMessage("arena.leave-success"));
        arena.broadcast(plugin.getMessage("arena.leave-broadcast").replace("%player%", player.getName()));

        arena.removeScoreboard(player);

        // Runs last, after the player has already been removed.
        arena.checkPlayerCount();
    }
}
