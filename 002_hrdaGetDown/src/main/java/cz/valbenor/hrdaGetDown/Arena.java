package cz.valbenor.hrdaGetDown;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

/**
 * One arena's game: its players, spectators, coins and locations. It runs the phases LOBBY
 * countdown, FALLING, SHOP and FIGHT, each on a one-second repeating task.
 */
public class Arena {

    private final String id;
    private ArenaState state;
    private final List<UUID> players;
    private final List<UUID> alivePlayers;
    private final Map<UUID, Integer> coins;
    private final HrdaGetDown plugin;

    // Konfigurace arény
    private int minPlayers;
    private int maxPlayers;

    // Lokace
    private Location mainLobby;
    private Location waitingLobby;
    private Location mapSpawn;
    private Location shopLobby;
    private Location mapCorner1;
    private Location mapCorner2;
    private Location pvpCorner1;
    private Location pvpCorner2;
    private double mapFloorY;
    private final List<Location> pvpSpawns;

    private final List<Location> shopNPCs;
    private final List<Entity> activeNPCs;

    public Arena(HrdaGetDown plugin, String id) {
        this.plugin = plugin;
        this.id = id;
        this.state = ArenaState.LOBBY;
        this.players = new ArrayList<>();
        this.alivePlayers = new ArrayList<>();
        this.coins = new HashMap<>();
        this.pvpSpawns = new ArrayList<>();
        this.shopNPCs = new ArrayList<>();
        this.activeNPCs = new ArrayList<>();
        // These are the defaults until the setters change them.
        this.minPlayers = 2; // Výchozí minimum
        this.maxPlayers = 12; // Výchozí maximum
    }

    // --- Generování a Mazání ---
    public void generateMap() {
        if (mapCorner1 == null || mapCorner2 == null) return;

        clearMap();
        Random random = new Random();
        World world = mapCorner1.getWorld();

        // Načtení povolených bloků z configu
        List<String> blockNames = plugin.getConfig().getStringList("random-blocks");
        List<Material> randomBlocks = new ArrayList<>();
        for (String name : blockNames) {
            try {
                Material mat = Material.valueOf(name.toUpperCase());
                randomBlocks.add(mat);
            } catch (IllegalArgumentException e) {
                Bukkit.getLogger().warning("[GetDown] Neplatny material v configu: " + name);
            }
        }
        
        // Fallback, kdyby se nic nenačetlo
        if (randomBlocks.isEmpty()) {
            randomBlocks.add(Material.WHITE_WOOL);
        }

        int minX = Math.min(mapCorner1.getBlockX(), mapCorner2.getBlockX());
        int maxX = Math.max(mapCorner1.getBlockX(), mapCorner2.getBlockX());
        // The cast truncates toward zero, so a floor of -3.5 becomes -3. If the floor is above
        // both corners, no layer is filled.
        int minY = (int) mapFloorY;
        int maxY = Math.max(mapCorner1.getBlockY(), mapCorner2.getBlockY());
        int minZ = Math.min(mapCorner1.getBlockZ(), mapCorner2.getBlockZ());
        int maxZ = Math.max(mapCorner1.getBlockZ(), mapCorner2.getBlockZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // Each cell in the box has a 2% chance to be picked, and only air cells are
                    // filled. For example, a 21x50x21 box has 22050 cells, which gives about 441
                    // blocks.
                    if (random.nextInt(100) < 2) {
                        Block block = world.getBlockAt(x, y, z);
                        if (block.getType() == Material.AIR) {
                            // Šance na speciální rudy
                            int specialChance = random.nextInt(100);
                            if (specialChance < 3) {
                                block.setType(Material.DIAMOND_BLOCK); // 3% šance na Diamant
                            } else if (specialChance < 8) {
                                block.setType(Material.EMERALD_BLOCK); // 5% šance na Emerald
                            } else if (specialChance < 13) {
                                block.setType(Material.REDSTONE_BLOCK); // 5% šance na Redstone
                            } else if (specialChance < 18) {
                                block.setType(Material.LAPIS_BLOCK);   // 5% šance na Lapis
                            } else {
                                // Zbytek je čistě podle RNG ze seznamu povolených bloků
                                Material randomMat = randomBlocks.get(random.nextInt(randomBlocks.size()));
                                block.setType(randomMat);
                            }
                        }
                    }
                }
            }
        }
    }

    public void clearMap() {
        if (mapCorner1 == null || mapCorner2 == null) return;

        World world = mapCorner1.getWorld();

        // Získat seznam bloků, které mohly vzniknout
        Set<Material> blocksToClear = new HashSet<>();
        
        // Z bloků z configu
        List<String> blockNames = plugin.getConfig().getStringList("random-blocks");
        for (String name : blockNames) {
            try {
                blocksToClear.add(Material.valueOf(name.toUpperCase()));
            } catch (IllegalArgumentException ignored) {}
        }
        
        // Speciální drahé bloky
        blocksToClear.add(Material.DIAMOND_BLOCK);
        blocksToClear.add(Material.EMERALD_BLOCK);
        blocksToClear.add(Material.REDSTONE_BLOCK);
        blocksToClear.add(Material.LAPIS_BLOCK);
        
        // Fallback
        blocksToClear.add(Material.WHITE_WOOL);
        
        int minX = Math.min(mapCorner1.getBlockX(), mapCorner2.getBlockX());
        int maxX = Math.max(mapCorner1.getBlockX(), mapCorner2.getBlockX());
        int minY = (int) mapFloorY;
        int maxY = Math.max(mapCorner1.getBlockY(), mapCorner2.getBlockY()); // Max Y dle rohu
        int minZ = Math.min(mapCorner1.getBlockZ(), mapCorner2.getBlockZ());
        int maxZ = Math.max(mapCorner1.getBlockZ(), mapCorner2.getBlockZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Block b = world.getBlockAt(x, y, z);
                    if (blocksToClear.contains(b.getType())) {
                        b.setType(Material.AIR);
                    }
                }
            }
        }
    }

    /**
     * This flag is shared by the lobby countdown and the finish countdown. Setting it during
     * FALLING stops the fall-timeout task on its next tick. That way only one of those two tasks
     * ever starts the shop.
     */
    private boolean countdownStarted = false;
    public void startLobbyCountdown() {
        if (isCountdownStarted()) return;

        setCountdownStarted(true);
        new org.bukkit.scheduler.BukkitRunnable() {
            int lobbytimer = 30;
            @Override
            public void run() {
                // The threshold is the literal 2. minPlayers is not consulted here.
                if (players.size() < 2) {
                    broadcast(plugin.getMessage("arena.countdown-cancelled"));
                    setCountdownStarted(false);
                    cancel();
                    return;
                }
                timer = lobbytimer;
                updateScoreboards();
                if (lobbytimer > 0) {
                    if(lobbytimer == 30 || lobbytimer == 15 || lobbytimer <= 5) {
                        String msg = plugin.getMessage("arena.starting-in").replace("%time%", String.valueOf(timer));
                        broadcast(msg);
                        broadcastSound(org.bukkit.Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
                    }
                    for (UUID uuid : players) {
                        Player p = Bukkit.getPlayer(uuid);
                        // Scales the XP bar with the countdown, for example 30 s gives 1.0 and 15
                        // s gives 0.5.
                        if (p != null) p.setExp(timer / 30.0f);
                    }
                } else {
                    // generateMap clears the box before placing blocks, so calling it here and
                    // again in startFalling does not stack blocks.
                    generateMap();
                    startFalling();
                    cancel();
                    for (UUID uuid : players) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) p.getInventory().clear();
                    }
                }
                lobbytimer--;
                updateScoreboards();
            }
        }.runTaskTimer(HrdaGetDown.getPlugin(HrdaGetDown.class), 0, 20);
    }

    public void startFalling() {
        state = ArenaState.FALLING;
        // The lobby countdown left the flag true. It has to be reset here, or the fall-timeout
        // task below would cancel itself on its first tick.
        setCountdownStarted(false);
        generateMap();

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                teleportAll(mapSpawn);
                p.sendMessage(plugin.getMessage("arena.falling-start"));
            }
        }

        updateScoreboards();

        new org.bukkit.scheduler.BukkitRunnable() {
            // 600 one-second ticks make a 10-minute limit for the falling phase.
            int falllimit = 600;
            @Override
            public void run() {
                // This task stops when the finish countdown takes over (flag set) or when the
                // phase has moved on.
                if (isCountdownStarted() || state != ArenaState.FALLING) {
                    cancel();
                    return;
                }
                timer = falllimit;
                updateScoreboards();
                if (falllimit <= 0) {
                    broadcast(plugin.getMessage("arena.fall-timeout"));
                    startShopTimer();
                    cancel();
                }
                falllimit--;
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    public boolean isCountdownStarted() { return countdownStarted; }
    public void setCountdownStarted(boolean state) { this.countdownStarted = state; }

    public void startFinishCountdown(Player winner) {
        // Only the first finisher gets past this guard. Later finishers get no bonus and start no
        // second countdown.
        if (countdownStarted) return;
        countdownStarted = true;

        addCoins(winner.getUniqueId(), 100);
        winner.sendMessage(plugin.getMessage("arena.first-place-bonus"));
        winner.playSound(winner.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        broadcast(plugin.getMessage("arena.player-finished").replace("%player%", winner.getName()));
        broadcast(plugin.getMessage("arena.finish-countdown-start"));

        new org.bukkit.scheduler.BukkitRunnable() {
            // Counts 10 down to 1 with a message and click each second, then starts the shop on 0.
            int finishSeconds = 10;
            @Override
            public void run() {
                // Pokud už falling fáze skončila
                if (state != ArenaState.FALLING) {
                    cancel();
                    return;
                }

                timer = finishSeconds;
                updateScoreboards();

                if (finishSeconds == 60) {
                    broadcast(plugin.getMessage("arena.shop-time-left-minute"));
                } else if (finishSeconds <= 10 && finishSeconds > 0) {
                    broadcast(plugin.getMessage("arena.shop-time-left-seconds").replace("%time%", String.valueOf(finishSeconds)));
                    broadcastSound(Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
                } else {
                    startShopTimer(); // Konec fallingu a start nákupu
                    cancel();
                }
                finishSeconds--;
            }
        }.runTaskTimer(HrdaGetDown.getPlugin(HrdaGetDown.class), 0, 20);
    }
    public void removeScoreboard(Player player) {
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    public void startShopTimer() {
        state = ArenaState.SHOP;

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                teleportAll(shopLobby);
                p.sendMessage(plugin.getMessage("arena.shop-prefix"));
                p.sendMessage(plugin.getMessage("arena.shop-coins").replace("%coins%", String.valueOf(getCoins(uuid))));
                p.sendMessage(plugin.getMessage("arena.shop-suffix"));
            }
        }
        updateScoreboards();
        spawnShopNPCs();

        new org.bukkit.scheduler.BukkitRunnable() {
            // At 60 s a notice is sent, from 10 to 1 s a click plays, and at 0 the NPCs are
            // removed and the fight starts. This task does not check the arena state.
            int shopseconds = 120; // 2 minuty
            @Override
            public void run() {
                timer = shopseconds;
                updateScoreboards();
                if (shopseconds == 60) {
                    broadcast("§6§lSHOP §8» §fZbývá §e1 minuta §fdo souboje!");
                } else if (shopseconds <= 10 && shopseconds > 0) {
                    broadcastSound(Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
                } else if (shopseconds <= 0) {
                    removeShopNPCs();
                    startPvPPhase();
                    cancel();
                    return;
                }
                shopseconds--;
            }
        }.runTaskTimer(HrdaGetDown.getPlugin(HrdaGetDown.class), 0, 20);
    }

    public void startPvPPhase() {
        state = ArenaState.FIGHT;
        prepareFighters();

        if (!pvpSpawns.isEmpty()) {
            // Shuffles the arena's stored spawn list in place, so the saved order changes each
            // fight.
            Collections.shuffle(pvpSpawns);
        }

        int index = 0;
        for (UUID uuid : alivePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                if (!pvpSpawns.isEmpty()) {
                    // Spawns are reused in turn when players outnumber them. With 3 spawns and 5
                    // players, the 4th and 5th get spawns 0 and 1. The index only advances for
                    // online players.
                    p.teleport(pvpSpawns.get(index % pvpSpawns.size()));
                }
                p.sendTitle("§c§lFIGHT!", "§fPoslední vyhrává!", 10, 40, 10);
                index++;
            }
        }

        // Teleport spectators
        if (!pvpSpawns.isEmpty()) {
            for (UUID uuid : spectators) {
                Player p = Bukkit.getPlayer(uuid);
                if (p != null) {
                    // After the shuffle, all spectators go to the same first spawn.
                    p.teleport(pvpSpawns.get(0));
                }
            }
        }
        updateScoreboards();
    }

    public void prepareFighters() {
        // The alive list is rebuilt from all players at the start of each fight.
        alivePlayers.clear();
        alivePlayers.addAll(players);

        for (UUID uuid : alivePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.setHealth(20);
        }
    }

    public void addCoins(UUID uuid, int amount) {
        // An unknown player starts from 0 coins.
        coins.put(uuid, getCoins(uuid) + amount);
        updateScoreboards();
    }

    public void removeCoins(UUID uuid, int amount) {
        // The balance is clamped at zero. For example, 30 minus 50 gives 0. This method does not
        // check that the player had enough.
        coins.put(uuid, Math.max(0, getCoins(uuid) - amount));
        updateScoreboards();
    }

    public int getCoins(UUID uuid) { return coins.getOrDefault(uuid, 0); }

    public void broadcast(String message) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(message);
        }
        for (UUID uuid : spectators) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendMessage(message);
        }
    }

    private void broadcastTitle(String title, String subtitle) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            // The title stays 21 ticks with no fade, just over one timer second.
            if (p != null) p.sendTitle(title, subtitle, 0, 21, 0);
        }
    }

    /**
     * Unlike broadcast, sounds reach players only, not spectators.
     */
    private void broadcastSound(org.bukkit.Sound sound, float volume, float pitch) {
        players.forEach(uuid -> {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), sound, volume, pitch);
        });
    }

    public void spawnShopNPCs() {
        // Clears the old stands first, so spawning again leaves no duplicates.
        removeShopNPCs();
        for (Location loc : shopNPCs) {
            // Clones the location so the stored NPC location is not moved. The add is a zero
            // offset.
            Location npcLoc = loc.clone().add(0, 0, 0);
            ArmorStand npc = npcLoc.getWorld().spawn(npcLoc, ArmorStand.class);
            npc.setCustomName(plugin.getMessage("arena.shop-npc-name"));
            npc.setCustomNameVisible(true);
            npc.setGravity(false);
            npc.setInvulnerable(true);
            npc.setBasePlate(false);
            npc.setArms(true);
            npc.setSmall(false);

            // Vybavení a Pózy
            npc.getEquipment().setHelmet(new ItemStack(Material.PLAYER_HEAD));
            npc.getEquipment().setChestplate(createColouredArmor(Material.LEATHER_CHESTPLATE, Color.LIME));
            npc.getEquipment().setLeggings(new ItemStack(Material.IRON_LEGGINGS));
            npc.getEquipment().setBoots(new ItemStack(Material.IRON_BOOTS));
            npc.getEquipment().setItemInMainHand(new ItemStack(Material.EMERALD));

            npc.setHeadPose(new EulerAngle(Math.toRadians(10), 0, 0));
            npc.setRightArmPose(new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10)));
            npc.setLeftArmPose(new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(-10)));

            activeNPCs.add(npc);
        }
    }

    private ItemStack createColouredArmor(Material material, Color color) {
        ItemStack item = new ItemStack(material);
        // The cast requires a leather armor material.
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        if (meta != null) {
            meta.setColor(color);
            item.setItemMeta(meta);
        }
        return item;
    }

    public void removeShopNPCs() {
        activeNPCs.forEach(entity -> { if(entity != null) entity.remove(); });
        activeNPCs.clear();
    }

    // --- GETTERS / SETTERS / METHODS ---
    
    public String getId() { return id; }
    public ArenaState getState() { return state; }
    public void setState(ArenaState state) { this.state = state; }
    /**
     * These getters return the live lists, so callers that change them change the arena.
     */
    public List<UUID> getPlayers() { return players; }
    public List<UUID> getAlivePlayers() { return alivePlayers; }

    public void setMainLobby(Location mainLobby) { this.mainLobby = mainLobby; }
    public Location getMainLobby() { return mainLobby; }
    public void setWaitingLobby(Location waitingLobby) { this.waitingLobby = waitingLobby; }
    public Location getWaitingLobby() { return waitingLobby; }
    public void setMapSpawn(Location mapSpawn) { this.mapSpawn = mapSpawn; }
    public Location getMapSpawn() { return mapSpawn; }
    public void setMapCorners(Location corner1, Location corner2) {
        this.mapCorner1 = corner1;
        this.mapCorner2 = corner2;
    }
    public Location getMapCorner1() { return mapCorner1; }
    public Location getMapCorner2() { return mapCorner2; }
    public void setMapFloorY(double mapFloorY) { this.mapFloorY = mapFloorY; }
    public double getMapFloorY() { return mapFloorY; }
    public void setShopLobby(Location shopLobby) { this.shopLobby = shopLobby; }
    public Location getShopLobby() { return shopLobby; }
    public void addShopNPC(Location location) { this.shopNPCs.add(location); }
    public List<Location> getShopNPCs() { return shopNPCs; }
    public void addPvpSpawn(Location location) { this.pvpSpawns.add(location); }
    public List<Location> getPvpSpawns() { return pvpSpawns; }
    public void setPvpCorners(Location corner1, Location corner2) {
        this.pvpCorner1 = corner1;
        this.pvpCorner2 = corner2;
    }
    
    public int getMinPlayers() { return minPlayers; }
    public void setMinPlayers(int minPlayers) { this.minPlayers = minPlayers; }
    public int getMaxPlayers() { return maxPlayers; }
    public void setMaxPlayers(int maxPlayers) { this.maxPlayers = maxPlayers; }

    public void updateScoreboards() {
        // Rebuilds every board each time. It runs once or more per second while a phase task is
        // active.
        ScoreHelper helper = new ScoreHelper();
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) helper.setScoreboard(p, this);
        }
        for (UUID uuid : spectators) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) helper.setScoreboard(p, this);
        }
    }

    public void checkPlayerCount() {
        if (this.state == ArenaState.FIGHT) {
            boolean isGameEnd = false;

            // The fight ends with one or zero alive players. With zero, the winner name stays
            // "Nikdo". This check runs only in FIGHT.
            if (alivePlayers.size() <= 1) {
                isGameEnd = true;
                String winnerName = "Nikdo";
                if (!alivePlayers.isEmpty()) {
                    Player winner = Bukkit.getPlayer(alivePlayers.get(0));
                    if (winner != null) winnerName = winner.getName();
                }

                broadcast(plugin.getMessage("arena.one-player-left"));
                broadcastTitle(plugin.getMessage("titles.end-title"), plugin.getMessage("titles.end-winner-subtitle").replace("%winner%", winnerName));

                ((HrdaGetDown) HrdaGetDown.getPlugin(HrdaGetDown.class)).getArenaListener().endGame(this);
            }
        }
    }

    // --- Scoreboard Data & Logiky ---
    private int timer = 0;

    public int getTimer() { return timer; }

    private final List<UUID> spectators = new ArrayList<>();
    private final List<UUID> placements = new ArrayList<>();

    public List<UUID> getSpectators() { return spectators; }
    public boolean isSpectator(UUID uuid) { return spectators.contains(uuid); }

    public void addSpectator(Player p) {
        spectators.add(p.getUniqueId());
        p.setGameMode(GameMode.SPECTATOR);
        ScoreHelper helper = new ScoreHelper();
        helper.setScoreboard(p, this); 
        
        // Teleport to correct spot based on state
        if (state == ArenaState.FALLING) {
            p.teleport(this.getMapSpawn());
        } else if (state == ArenaState.SHOP) {
            p.teleport(this.getShopLobby());
        } else if (state == ArenaState.FIGHT) {
            // Spectators joining during FIGHT go to the map spawn, not to a PvP spawn.
            p.teleport(this.getMapSpawn());
        } else {
            // Waiting / Lobby
            p.teleport(this.getWaitingLobby());
        }
    }

    public void removeSpectator(Player p) {
        spectators.remove(p.getUniqueId());
        // Always sets survival mode, whatever mode the player had before joining.
        p.setGameMode(GameMode.SURVIVAL);
        if (mainLobby != null) p.teleport(mainLobby);
        removeScoreboard(p);
    }

    public void teleportAll(Location location) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if(p!=null) p.teleport(location);
        }
        for (UUID uuid : spectators) {
            Player p = Bukkit.getPlayer(uuid);
            if(p!=null) p.teleport(location);
        }
    }
    
    public List<UUID> getPlacements() { return placements; }
}
