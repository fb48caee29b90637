package cz.valbenor.hrdaGetDown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Applies the game rules through events: special blocks and floor detection during FALLING, the
 * shop during SHOP, and deaths and the winner during FIGHT. It also protects blocks, hunger and
 * PvP for anyone inside an arena.
 * Per-player timers live in two maps keyed by UUID, and each entry is removed as soon as its
 * condition stops holding.
 */
public class ArenaListener implements Listener {
    private final HrdaGetDown plugin;
    /**
     * Per-player start times of the current streak on a special block or near the floor. An entry
     * is dropped as soon as the streak breaks.
     */
    private final HashMap<UUID, Long> standingSince = new HashMap<>();
    /**
     * Time a player was first seen inside the floor band. An arena's players leave it once the
     * arena's finish countdown starts.
     */
    private final HashMap<UUID, Long> onFloorSince = new HashMap<>();
    private boolean isCountdownStarted = false;

    public ArenaListener(HrdaGetDown plugin) {
        this.plugin = plugin;
    }

    public void resetCountdown() {
        isCountdownStarted = false;
    }

    /**
     * Runs only during FALLING and skips spectators. A reward needs at least two move events 50 ms
     * or more apart on the same special block. The first event only stamps the time.
     */
    @EventHandler
    public void onBlockStand(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
        if (a != null && a.isSpectator(p.getUniqueId())) {
            return;
        }

        if (a == null || a.getState() != ArenaState.FALLING) return;

        // Samples 0.1 below the feet so the block stood on is found, not the block the player
        // occupies.
        // The clone keeps the subtraction off the player's own Location object.
        Block block = p.getLocation().clone().subtract(0, 0.1, 0).getBlock();
        Material type = block.getType();

        if (type == Material.DIAMOND_BLOCK || type == Material.EMERALD_BLOCK ||
                type == Material.REDSTONE_BLOCK || type == Material.LAPIS_BLOCK) {

            UUID uuid = p.getUniqueId();

            // The first move on a special block only starts the timer. The reward needs a later
            // move event, at least 50 ms on, still over a special block.
            if (!standingSince.containsKey(uuid)) {
                standingSince.put(uuid, System.currentTimeMillis());
            } else {
                long timeStanding = System.currentTimeMillis() - standingSince.get(uuid);

                if (timeStanding >= 50) {
                    processSpecialBlock(p, a, block);
                    // The entry is removed after the reward, and the block turns to wool, so
                    // the same block pays only once.
                    standingSince.remove(uuid);
                }
            }
        } else {
            standingSince.remove(p.getUniqueId());
        }
    }

    /**
     * nextInt's upper bound is exclusive. Diamond gives 40 to 70 coins, emerald 20 to 40 and lapis
     * 1 to 3 levels. Redstone deals or heals 1.0 to just under 5.0 health, chosen by a coin flip.
     */
    private void processSpecialBlock(Player p, Arena a, Block block) {
        Material type = block.getType();
        ThreadLocalRandom random = ThreadLocalRandom.current();

        if (type == Material.DIAMOND_BLOCK) {
            int reward = random.nextInt(40, 71);
            a.addCoins(p.getUniqueId(), reward);
            p.sendMessage(plugin.getMessage("ingame.special-block.diamond").replace("%reward%", String.valueOf(reward)));
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

        } else if (type == Material.EMERALD_BLOCK) {
            int reward = random.nextInt(20, 41);
            a.addCoins(p.getUniqueId(), reward);
            p.sendMessage(plugin.getMessage("ingame.special-block.emerald").replace("%reward%", String.valueOf(reward)));
            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);

        } else if (type == Material.LAPIS_BLOCK) {
            int levels = random.nextInt(1, 4);
            p.setLevel(p.getLevel() + levels);
            p.sendMessage(plugin.getMessage("ingame.special-block.lapis").replace("%levels%", String.valueOf(levels)));
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

        } else if (type == Material.REDSTONE_BLOCK) {
            double healthChange = random.nextDouble(1.0, 5.0);

            if (random.nextBoolean()) {
                // This damage goes through EntityDamageEvent, so a lethal roll during FALLING is
                // handled by onFallDeath.
                p.damage(healthChange);
                p.sendMessage(plugin.getMessage("ingame.special-block.redstone-damage").replace("%hp%", String.format("%.1f", healthChange)));
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1f, 1f);
            } else {
                // Healing is capped at maximum health, since Bukkit rejects setHealth above it.
                // For example, health 18, max 20 and a roll of 3.4 gives 20, but the message
                // still shows 3.4.
                double newHealth = Math.min(p.getMaxHealth(), p.getHealth() + healthChange);
                p.setHealth(newHealth);
                p.sendMessage(plugin.getMessage("ingame.special-block.redstone-heal").replace("%hp%", String.format("%.1f", healthChange)));
                p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1f);
            }
        }

        // Turning the block to wool after any effect makes each special block single-use.
        block.setType(Material.WHITE_WOOL);
    }

    @EventHandler
    public void onFloorTouch(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
        if (a != null && a.isSpectator(p.getUniqueId())) {
            return;
        }

        if (a == null || a.getState() != ArenaState.FALLING || a.isCountdownStarted()) return;
        // A dead player's timer is dropped so a death near the floor does not count toward the
        // finish.
        if (p.isDead() || p.getHealth() <= 0) {
            onFloorSince.remove(p.getUniqueId());
            return;
        }
        double playerY = p.getLocation().getY();
        double floorY = a.getMapFloorY();

        // Anything up to 1.8 above the floor Y counts as on the floor; with a floor at 64.0, Y up
        // to 65.8 matches.
        if (playerY <= floorY + 1.8) {

            UUID uuid = p.getUniqueId();

            if (!onFloorSince.containsKey(uuid)) {
                onFloorSince.put(uuid, System.currentTimeMillis());
            } else {
                long timeStanding = System.currentTimeMillis() - onFloorSince.get(uuid);

                // After one second near the floor, the first player starts the finish countdown.
                // This arena's other players have their timers reset; players in other arenas keep
                // theirs. Once the arena reports its countdown started, the check above skips
                // further triggers.
                if (timeStanding >= 1000) {
                    a.startFinishCountdown(p);
                    onFloorSince.keySet().removeAll(a.getPlayers());
                }
            }
        } else {
            onFloorSince.remove(p.getUniqueId());
        }
    }

    @EventHandler
    public void onNPCClick(PlayerInteractAtEntityEvent event) {
        if (!(event.getRightClicked() instanceof ArmorStand)) return;

        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

        // Armor stand clicks count as shop NPCs only for players in an arena in SHOP state;
        // otherwise they proceed normally.
        if (a != null && a.getState() == ArenaState.SHOP) {
            event.setCancelled(true);
            new ShopManager().openGDShop(p);
        }
    }

    @EventHandler
    public void onShopClick(InventoryClickEvent event) {
        // The shop inventory is recognised only by its title, which must equal the shop.title
        // message exactly. Every click in it is cancelled so items cannot be taken out.
        if (!event.getView().getTitle().equals(plugin.getMessage("shop.title"))) return;

        event.setCancelled(true);
        Player p = (Player) event.getWhoClicked();
        ItemStack item = event.getCurrentItem();

        // Only the shop's own slots sell; a click in the player's inventory below buys nothing.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;
        if (item == null || !item.hasItemMeta() || item.getItemMeta().getLore() == null) return;

        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
        if (a == null) return;

        int price = 0;

        // The price comes from the first lore line containing the prefix without colours. All
        // digits on that line are joined, so "1,250" yields 1250. Lore without such a line leaves
        // the price at 0.
        String priceKey = ChatColor.stripColor(plugin.getMessage("shop.price-lore-prefix"));

        for (String line : item.getItemMeta().getLore()) {
            if (ChatColor.stripColor(line).contains(priceKey)) {
                price = Integer.parseInt(ChatColor.stripColor(line).replaceAll("[^0-9]", ""));
                break;
            }
        }

        if (a.getCoins(p.getUniqueId()) >= price) {
            a.removeCoins(p.getUniqueId(), price);
            // A new stack of the same type and amount is given, so the displayed item's name and
            // lore are not copied.
            p.getInventory().addItem(new ItemStack(item.getType(), item.getAmount()));
            p.sendMessage(plugin.getMessage("shop.buy-success"));
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_YES, 1f, 1f);
        } else {
            // For example, a price of 50 with 35 coins reports 15 missing.
            int missing = price - a.getCoins(p.getUniqueId());
            p.sendMessage(plugin.getMessage("shop.buy-fail").replace("%missing%", String.valueOf(missing)));
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
        }
    }

    @EventHandler
    public void onFallDeath(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player p)) return;
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

        if (a == null || a.getState() != ArenaState.FALLING) return;

        // Lethal damage during FALLING is cancelled and replaced by a 1 to 20 coin penalty and a
        // reset to the map spawn, so nobody dies while falling.
        // The final damage is the value after armor.
        if (p.getHealth() - event.getFinalDamage() <= 0) {
            event.setCancelled(true);

            int penalty = ThreadLocalRandom.current().nextInt(1, 21);
            a.removeCoins(p.getUniqueId(), penalty);

            p.setHealth(20);
            p.setFoodLevel(20);
            p.setFireTicks(0);
            p.teleport(a.getMapSpawn());

            p.sendMessage(plugin.getMessage("ingame.fall-death").replace("%penalty%", String.valueOf(penalty)));
        }
    }

    /**
     * Handles deaths only during FIGHT. Each victim is inserted at the front of placements, so
     * earlier deaths drift down and the last to die ends up nearest the top.
     */
    @EventHandler
    public void onPvPDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Arena a = plugin.getArenaManager().getArenaByPlayer(victim.getUniqueId());

        if (a == null || a.getState() != ArenaState.FIGHT) return;

        plugin.getDbManager().addStat(victim.getUniqueId(), "deaths", 1);

        Player killer = victim.getKiller();
        if (killer != null) {
            plugin.getDbManager().addStat(killer.getUniqueId(), "kills", 1);
            String killMsg = plugin.getMessage("ingame.pvp-kill-broadcast")
                    .replace("%killer%", killer.getName())
                    .replace("%victim%", victim.getName());
            a.broadcast(killMsg);
        }

        // XP levels, including those from lapis blocks, survive a PvP death.
        event.setKeepLevel(true);
        event.setDroppedExp(0);
        event.setDeathMessage(null);

        // The winner check counts this list, so the victim must leave it before checkWinner runs.
        a.getAlivePlayers().remove(victim.getUniqueId());
        a.getPlacements().add(0, victim.getUniqueId());

        // Respawn, spectator mode and the winner check run one tick later, after the death event
        // has finished.
        new org.bukkit.scheduler.BukkitRunnable() {
            @Override
            public void run() {
                victim.spigot().respawn();

                victim.setGameMode(GameMode.SPECTATOR);
                victim.teleport(a.getMapSpawn());
                victim.sendMessage(plugin.getMessage("ingame.spectator-mode"));

                checkWinner(a);
            }
        }.runTaskLater(plugin, 1L);
    }

    /**
     * The sole survivor is placed first.
     */
    public void checkWinner(Arena a) {
        if (a.getState() != ArenaState.FIGHT) return;

        // One or zero alive players ends the fight. With zero, the default name is shown and
        // nobody gets a win. The state becomes LOBBY at once, so further calls during the delay
        // return early.
        if (a.getAlivePlayers().size() <= 1) {
            a.setState(ArenaState.LOBBY);

            String winnerName = "Nikdo";
            List<UUID> winners = new ArrayList<>(a.getAlivePlayers());
            if (winners.size() == 1) {
                Player winner = Bukkit.getPlayer(winners.get(0));
                if (winner != null) winnerName = winner.getName();
                a.getPlacements().add(0, winners.get(0));
            }

            processEndGameStats(a, winners);
            sendLeaderboard(a);

            for (UUID uuid : a.getPlayers()) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    p.sendTitle(plugin.getMessage("titles.win-title"), plugin.getMessage("titles.win-subtitle").replace("%winner%", winnerName), 10, 60, 10);
                }
            }

            // 100 ticks is about 5 seconds at 20 ticks per second, leaving the title on screen
            // before everyone is sent back.
            new org.bukkit.scheduler.BukkitRunnable() {
                @Override
                public void run() {
                    endGame(a);
                }
            }.runTaskLater(plugin, 100L);
        }
    }

    /**
     * Every participant gets games_played, plus either a win or a loss. A null list gives everyone
     * a loss.
     */
    public void processEndGameStats(Arena a, List<UUID> winners) {
        for (UUID uuid : a.getPlayers()) {
            plugin.getDbManager().addStat(uuid, "games_played", 1);

            if (winners != null && winners.contains(uuid)) {
                plugin.getDbManager().addStat(uuid, "wins", 1);
            } else {
                plugin.getDbManager().addStat(uuid, "losses", 1);
            }
        }
    }

    /**
     * Index 0 of placements is shown as 1st place. The § sequences are legacy color codes.
     */
    private void sendLeaderboard(Arena a) {
        a.broadcast("§8§m----------------------------------");
        a.broadcast("§e§l   GET DOWN - FINAL RESULTS");
        a.broadcast("");

        List<UUID> placements = a.getPlacements();
        for (int i = 0; i < placements.size(); i++) {
            Player p = Bukkit.getPlayer(placements.get(i));
            String name = (p != null) ? p.getName() : "Unknown";

            String prefix;
            switch(i) {
                case 0: prefix = "§a🥇 1st Place: "; break;
                case 1: prefix = "§e🥈 2nd Place: "; break;
                case 2: prefix = "§c🥉 3rd Place: "; break;
                default: prefix = "§7   " + (i+1) + ". Place: "; break;
            }
            a.broadcast(prefix + "§f" + name);
        }
        a.broadcast("§8§m----------------------------------");
    }

    /**
     * Online players get survival mode, their saved inventory and the main lobby. Offline players
     * are only removed from the lists. The arena is then emptied, its map cleared and its state
     * reset.
     * The state goes back to LOBBY only after the lists are empty.
     */
    public void endGame(Arena a) {
        for (UUID uuid : a.getPlayers()) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.setGameMode(GameMode.SURVIVAL);
                // Arena items are cleared before the saved inventory is restored.
                p.getInventory().clear();

                plugin.getInventoryManager().restoreInventory(p);
                p.teleport(a.getMainLobby());
                a.removeScoreboard(p);
            }
        }

        // Iterating over a copy lets removeSpectator change the set during the loop.
        for (UUID uuid : new ArrayList<>(a.getSpectators())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                a.removeSpectator(p);
            }
        }

        a.getPlayers().clear();
        a.getAlivePlayers().clear();
        a.getSpectators().clear();
        a.getPlacements().clear();

        a.clearMap();
        a.setState(ArenaState.LOBBY);
        a.setCountdownStarted(false);

        this.resetCountdown();
    }

    @EventHandler
    public void onQuit(org.bukkit.event.player.PlayerQuitEvent event) {
        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

        if (a != null) {
            plugin.getArenaManager().leaveArena(p);
        }
        // A saved inventory is restored on quit even outside an arena, after the player is
        // taken out of any arena, since leaving clears the inventory.
        if (plugin.getInventoryManager().hasSavedInventory(p)) {
            plugin.getInventoryManager().restoreInventory(p);
        }
    }

    /**
     * Players in an arena cannot break blocks. Spectators are left untouched here.
     */
    @EventHandler
    public void onBlockBreak(org.bukkit.event.block.BlockBreakEvent event) {
        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

        if (a != null && a.isSpectator(p.getUniqueId())) {
            return;
        }

        if (a != null) {
            event.setCancelled(true);
        }
    }

    /**
     * Players in an arena cannot place blocks. Spectators are left untouched here.
     */
    @EventHandler
    public void onBlockPlace(org.bukkit.event.block.BlockPlaceEvent event) {
        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

        if (a != null && a.isSpectator(p.getUniqueId())) {
            return;
        }

        if (a != null) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onEntityDamage(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        // Only player-on-player hits are filtered, keyed on the attacker's arena. PvP is allowed
        // in FIGHT and FALLING only.
        if (event.getDamager() instanceof Player attacker && event.getEntity() instanceof Player victim) {
            Arena a = plugin.getArenaManager().getArenaByPlayer(attacker.getUniqueId());

            if (a != null) {
                ArenaState state = a.getState();

                if (state != ArenaState.FIGHT && state != ArenaState.FALLING) {
                    event.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onFoodLevelChange(org.bukkit.event.entity.FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player p) {
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

            // Hunger is held at full for anyone in an arena.
            if (a != null) {
                event.setCancelled(true);
                p.setFoodLevel(20);
            }
        }
    }

    @EventHandler
    public void onRegainHealth(org.bukkit.event.entity.EntityRegainHealthEvent event) {
        if (event.getEntity() instanceof Player p) {
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());

            // Outside FIGHT, regeneration from a full food bar is blocked, so health changes only
            // through the game. In FIGHT it regenerates normally.
            // Other healing is still allowed.
            if (a != null && a.getState() != ArenaState.FIGHT) {
                if (event.getRegainReason() == org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason.SATIATED) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
     * Every listed player gets a game played. The winner gets a win and all others a loss; with no
     * winner, everyone gets a loss.
     * Version of the stats update for a single winner. A null winner gives everyone a loss.
     */
    public void processEndGameStats(Arena a, Player winner) {
        for (UUID uuid : a.getPlayers()) {

            plugin.getDbManager().addStat(uuid, "games_played", 1);

            if (winner != null && uuid.equals(winner.getUniqueId())) {
                plugin.getDbManager().addStat(uuid, "wins", 1);
            } else {
                plugin.getDbManager().addStat(uuid, "losses", 1);
            }
        }
    }
    @EventHandler
    public void onSignClick(org.bukkit.event.player.PlayerInteractEvent event) {
        if (event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) return;

        Block clickedBlock = event.getClickedBlock();
        if (clickedBlock == null || !(clickedBlock.getState() instanceof org.bukkit.block.Sign)) return;

        org.bukkit.block.Sign sign = (org.bukkit.block.Sign) clickedBlock.getState();

        // Only signs whose first line matches the header written by the sign command act as join
        // signs. Line 1 holds the arena id, with colours stripped.
        if (sign.getLine(0).equals("§8[§eGetDown§8]")) {
            event.setCancelled(true);

            String arenaId = org.bukkit.ChatColor.stripColor(sign.getLine(1));
            Player p = event.getPlayer();

            plugin.getArenaManager().joinArena(p, arenaId);
        }
    }
}
