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
 * Event listener for the arena game. Per-player timers live in two maps keyed by UUID, and each
 * entry is removed as soon as its condition stops holding.
 */
public class ArenaListener implements Listener {
    private final HrdaGetDown plugin;
    /**
     * Time a player was first seen on a special block. It is removed when they step off or once
     * the reward is paid.
     */
    private final HashMap<UUID, Long> standingSince = new HashMap<>();
    /**
     * Time a player was first seen inside the floor band. The whole map is cleared once a finish
     * countdown starts.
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
        if (a != null && a.getState() == ArenaState.FALLING) {
            // Sampling 0.1 below the feet hits the block the player stands on, not the air block
            // their feet are in. The clone keeps the subtraction off the player's own Location
            // object.
            Block block = p.getLocation().clone().subtract(0, 0.1, 0).getBlock();
            Material type = block.getType();

            if (type == Material.DIAMOND_BLOCK || type == Material.EMERALD_BLOCK ||
                    type == Material.REDSTONE_BLOCK || type == Material.LAPIS_BLOCK) {

                UUID uuid = p.getUniqueId();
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
    }


    /**
     * The upper bounds of nextInt and nextDouble are exclusive. Diamond gives 40–70 coins, emerald
     * 20–40, lapis 1–3 levels. Redstone rolls 1.0 up to just under 5.0 HP, with an even chance of
     * damage or healing.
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
                // Healing is capped at max health. For example, health 18, max 20 and a roll of
                // 3.4 gives 20, but the message still shows 3.4.
                double newHealth = Math.min(p.getMaxHealth(), p.getHealth() + healthChange);
                p.setHealth(newHealth);
                p.sendMessage(plugin.getMessage("ingame.special-block.redstone-heal").replace("%hp%", String.format("%.1f", healthChange)));
                p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_DRINK, 1f, 1f);
            }
        }

        // Wool no longer matches any special type, so the block cannot trigger again.
        block.setType(Material.WHITE_WOOL);
    }

    /**
     * During FALLING, a player at or below floorY + 1.8 for 1000 ms starts the finish countdown.
     * With a floor at 60, any Y up to 61.8 counts. This check stops once the arena reports its
     * countdown as started.
     */
    @EventHandler
    public void onFloorTouch(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
        if (a != null && a.isSpectator(p.getUniqueId())) {
            return;
        }

        if (a != null && a.getState() == ArenaState.FALLING && !a.isCountdownStarted()) {
            // Dead or zero-health players lose their timer, so a dying player is never credited.
            if (p.isDead() || p.getHealth() <= 0) {
                onFloorSince.remove(p.getUniqueId());
                return;
            }
            double playerY = p.getLocation().getY();
            double floorY = a.getMapFloorY();

            if (playerY <= floorY + 1.8) {
                UUID uuid = p.getUniqueId();
                if (!onFloorSince.containsKey(uuid)) {
                    onFloorSince.put(uuid, System.currentTimeMillis());
                } else {
                    long timeStanding = System.currentTimeMillis() - onFloorSince.get(uuid);
                    if (timeStanding >= 1000) {
                        a.startFinishCountdown(p);
                        // All timers are cleared, so other players' partial times do not carry
                        // over.
                        onFloorSince.clear();
                    }
                }
            } else {
                onFloorSince.remove(p.getUniqueId());
            }
        }
    }

    /**
     * While the player's arena is in SHOP, clicking any armor stand opens the shop. Cancelling the
     * event stops the normal armor-stand interaction.
     */
    @EventHandler
    public void onNPCClick(PlayerInteractAtEntityEvent event) {
        if (event.getRightClicked() instanceof ArmorStand) {
            Player p = event.getPlayer();
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
            if (a != null && a.getState() == ArenaState.SHOP) {
                event.setCancelled(true);
                new ShopManager().openGDShop(p);
            }
        }
    }

    @EventHandler
    public void onShopClick(InventoryClickEvent event) {
        // The shop is recognised only by its title matching the configured message. Every click
        // inside it is cancelled, so items cannot be taken out.
        if (event.getView().getTitle().equals(plugin.getMessage("shop.title"))) {
            event.setCancelled(true);
            Player p = (Player) event.getWhoClicked();
            ItemStack item = event.getCurrentItem();

            if (item == null || !item.hasItemMeta() || item.getItemMeta().getLore() == null) return;
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
            if (a == null) return;

            // If no lore line contains the prefix, the price stays 0.
            int price = 0;
            String priceKey = ChatColor.stripColor(plugin.getMessage("shop.price-lore-prefix"));

            for (String line : item.getItemMeta().getLore()) {
                if (ChatColor.stripColor(line).contains(priceKey)) {
                    // All non-digits are removed from the matching line. For example, "Price: 25
                    // coins" becomes 25.
                    price = Integer.parseInt(ChatColor.stripColor(line).replaceAll("[^0-9]", ""));
                    break;
                }
            }

            if (a.getCoins(p.getUniqueId()) >= price) {
                a.removeCoins(p.getUniqueId(), price);
                // A new stack of the same type and amount is given, so the shop's name and lore
                // are not copied.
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
    }

    /**
     * During FALLING, damage that would bring health to 0 or below is cancelled. The final damage
     * is the value after armor. Instead, 1–20 coins are removed, the player is restored and sent
     * back to the map spawn.
     */
    @EventHandler
    public void onFallDeath(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player p) {
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
            if (a != null && a.getState() == ArenaState.FALLING) {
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

        if (a != null && a.getState() == ArenaState.FIGHT) {
            plugin.getDbManager().addStat(victim.getUniqueId(), "deaths", 1);
            Player killer = victim.getKiller();
            if (killer != null) {
                plugin.getDbManager().addStat(killer.getUniqueId(), "kills", 1);
                String killMsg = plugin.getMessage("ingame.pvp-kill-broadcast")
                        .replace("%killer%", killer.getName())
                        .replace("%victim%", victim.getName());
                a.broadcast(killMsg);
            }
            event.setKeepLevel(true);
            event.setDroppedExp(0);
            event.setDeathMessage(null);

            // The victim is removed from the alive list before checkWinner runs, so they are not
            // counted as alive.
            a.getAlivePlayers().remove(victim.getUniqueId());
            a.getPlacements().add(0, victim.getUniqueId());

            // Respawn, spectator mode and the winner check run one tick later, after the death
            // event has finished.
            new org.bukkit.scheduler.BukkitRunnable() {
                @Override
                public void run() {
                    victim.spigot().respawn();
                    victim.setGameMode(GameMode.SPECTATOR);
                    victim.teleport(a.getMapSpawn());
                    checkWinner(a);
                }
            }.runTaskLater(plugin, 1L);
        }
    }

    /**
     * The game ends when 1 or 0 players are alive. The state changes away from FIGHT at once, so a
     * second call in the same window returns early. The sole survivor is placed first. With nobody
     * alive, everyone gets a loss.
     */
    public void checkWinner(Arena a) {
        if (a.getState() != ArenaState.FIGHT) return;
        
        boolean isGameEnd = false;
        
        if (a.getAlivePlayers().size() <= 1) {
            isGameEnd = true;
            if (isGameEnd) {
                a.setState(ArenaState.LOBBY);
            }

            String winnerName = "Nikdo";
            List<UUID> winners = new ArrayList<>(a.getAlivePlayers());
            if (winners.size() == 1) {
                Player winner = Bukkit.getPlayer(winners.get(0));
                if (winner != null) winnerName = winner.getName();
                a.getPlacements().add(0, winners.get(0));
            }
            processEndGameStats(a, winners);
            sendLeaderboard(a);

            // endGame runs 100 ticks later, about 5 seconds at 20 ticks per second, so the results
            // stay visible.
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
     * Restores every player and returns them to the main lobby, then empties all lists and the
     * map. The state goes back to LOBBY only after the lists are empty.
     */
    public void endGame(Arena a) {
        for(UUID uuid : a.getPlayers()) {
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
        
        // The saved inventory is restored before the player is taken out of the arena.
        if (plugin.getInventoryManager().hasSavedInventory(p)) {
            plugin.getInventoryManager().restoreInventory(p);
        }

        Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
        if (a != null) {
            plugin.getArenaManager().leaveArena(p);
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

    /**
     * Player-versus-player damage is allowed only in FIGHT or FALLING. The arena is looked up from
     * the attacker only.
     */
    @EventHandler
    public void onEntityDamage(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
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

    /**
     * Hunger stays at 20 for anyone in an arena.
     */
    @EventHandler
    public void onFoodLevelChange(org.bukkit.event.entity.FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player p) {
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
            if (a != null) {
                event.setCancelled(true);
                p.setFoodLevel(20);
            }
        }
    }

    /**
     * Outside FIGHT, natural regeneration from a full hunger bar is cancelled. Other healing is
     * still allowed.
     */
    @EventHandler
    public void onRegainHealth(org.bukkit.event.entity.EntityRegainHealthEvent event) {
        if (event.getEntity() instanceof Player p) {
            Arena a = plugin.getArenaManager().getArenaByPlayer(p.getUniqueId());
            if (a != null && a.getState() != ArenaState.FIGHT) {
                if (event.getRegainReason() == org.bukkit.event.entity.EntityRegainHealthEvent.RegainReason.SATIATED) {
                    event.setCancelled(true);
                }
            }
        }
    }

    /**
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
        if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) {
            org.bukkit.block.Block clickedBlock = event.getClickedBlock();
            if (clickedBlock != null && clickedBlock.getState() instanceof org.bukkit.block.Sign) {
                org.bukkit.block.Sign sign = (org.bukkit.block.Sign) clickedBlock.getState();
                // The first line must match the colored header exactly. The second line, with
                // colors stripped, is used as the arena id.
                if (sign.getLine(0).equals("§8[§eGetDown§8]")) {
                    event.setCancelled(true);
                    String arenaId = org.bukkit.ChatColor.stripColor(sign.getLine(1));
                    Player p = event.getPlayer();

                    plugin.getArenaManager().joinArena(p, arenaId);
                }
            }
        }
    }
}
