/*
 * Runs one arena of a falling-and-fighting minigame. It scatters random blocks inside a configured
 * box, then drives a round through chained one-second Bukkit tasks: the lobby countdown calls
 * startFalling, the fall limit or the first finisher's countdown calls startShopTimer, and the
 * shop timer calls startPvPPhase. These tasks share the state field, the countdownStarted flag and
 * the timer field, and each task checks state or the flag on every tick so that a stale task
 * cancels itself. Players, spectators and coins are kept by UUID, and each broadcast or scoreboard
 * refresh looks players up and skips anyone offline. In FIGHT, checkPlayerCount ends the round
 * once one or no fighters remain and hands the arena to the listener's endGame.
 */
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
 * One GetDown arena and its round, which moves from LOBBY to FALLING to SHOP to FIGHT. Each timed
 * phase is a one-second repeating task that hands over to the next phase.
 * It holds the arena's players, spectators, coins and locations.
 */
public class Arena {

    /**
     * Key for this arena, returned by getId.
     */
    private final String id;
    /**
     * Current phase. Each start method writes it, and every running task reads it to decide
     * whether it is still current.
     */
    private ArenaState state;
    /**
     * Everyone who joined the round, in join order. The lobby countdown compares its size against
     * the minimum.
     */
    private final List<UUID> players;
    /**
     * Fighters still in play. prepareFighters refills it from players at the start of FIGHT, and
     * checkPlayerCount reads its size.
     */
    private final List<UUID> alivePlayers;
    /**
     * Per-player coin balances. A missing entry reads as zero through getCoins.
     */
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
    /**
     * Lowest Y that generation and clearing touch. The top of the box comes from the higher map
     * corner.
     */
    private double mapFloorY;

    // Kolekce lokace
    private final List<Location> pvpSpawns;
    /**
     * Configured locations for shop NPCs, kept across rounds.
     */
    private final List<Location> shopNPCs;
    /**
     * Armor stands spawned for the current shop phase, so removeShopNPCs can delete exactly these.
     */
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
        this.minPlayers = 2; // Výchozí minimum
        this.maxPlayers = 12; // Výchozí maximum
    }

    // --- Generování a Mazání ---
    public void generateMap() {
        // Without both corners there is no box to fill, so nothing happens.
        if (mapCorner1 == null || mapCorner2 == null) return;

        // Clearing first keeps blocks from a previous round from piling up with the new ones.
        clearMap(); // Ujistíme se, že je mapa vyčištěná před generováním
        Random random = new Random();
        World world = mapCorner1.getWorld();

        // Načtení povolených bloků z configu
        List<String> blockNames = plugin.getConfig().getStringList("random-blocks");
        List<Material> randomBlocks = new ArrayList<>();

        for (String name : blockNames) {
            try {
                // Names are upper-cased before lookup, so config entries may use any case. Unknown
                // names throw, and are logged and skipped.
                Material mat = Material.valueOf(name.toUpperCase());
                randomBlocks.add(mat);
            } catch (IllegalArgumentException e) {
                Bukkit.getLogger().warning("[GetDown] Neplatny material v configu: " + name);
            }
        }

        // Invalid names are skipped, so the list can end up empty. nextInt(0) would then throw, so
        // white wool is the fallback.
        // Fallback, kdyby se nic nenačetlo
        if (randomBlocks.isEmpty()) {
            randomBlocks.add(Material.WHITE_WOOL);
        }

        int minX = Math.min(mapCorner1.getBlockX(), mapCorner2.getBlockX());
        int maxX = Math.max(mapCorner1.getBlockX(), mapCorner2.getBlockX());
        // The cast truncates, so a floor of 64.7 makes the lowest layer 64.
        int minY = (int) mapFloorY;
        int maxY = Math.max(mapCorner1.getBlockY(), mapCorner2.getBlockY());
        int minZ = Math.min(mapCorner1.getBlockZ(), mapCorner2.getBlockZ());
        int maxZ = Math.max(mapCorner1.getBlockZ(), mapCorner2.getBlockZ());

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {

                    // About 2% of the cells in the box get a block. Of those, 3% are diamond, 5%
                    // each are emerald, redstone and lapis, and the other 82% come from the config
                    // list. So a given cell turns diamond with odds 0.02 × 0.03 = 0.06%.
                    // Only air cells are filled. For example, a 21x50x21 box has 22050 cells,
                    // which gives about 441 blocks.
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

    /**
     * Any block of a config type or a special or fallback type inside the box becomes air, even
     * one not placed by generateMap. Blocks of other types are left alone.
     */
    public void clearMap() {
        if (mapCorner1 == null || mapCorner2 == null) return;

        World world = mapCorner1.getWorld();

        // Získat seznam bloků, které mohly vzniknout
        Set<Material> blocksToClear = new HashSet<>();

        // Z bloků z configu
        List<String> blockNames = plugin.getConfig().getStringList("random-blocks");
        for (String name : blockNames) {
            try {
                // Invalid names are silently dropped here, matching the skip in generateMap.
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
     * The countdownStarted flag keeps a second countdown from starting while one runs. The flag is
     * cleared again when this countdown is cancelled for too few players.
     */
    public void startLobbyCountdown() {
        if (isCountdownStarted()) return;

        setCountdownStarted(true);
        new org.bukkit.scheduler.BukkitRunnable() {

            // Counts down from 30. The task fires at once and then every 20 ticks, which is one
            // second.
            int lobbytimer = 30;

            @Override
            public void run() {
                // A manual start has already moved the arena on, so this countdown ends quietly.
                if (state != ArenaState.LOBBY) {
                    cancel();
                    return;
                }
                // The check runs every second, so the countdown cancels as soon as fewer than
                // minPlayers remain, and never runs with fewer than two.
                if (players.size() < Math.max(2, minPlayers)) {
                    broadcast(plugin.getMessage("arena.countdown-cancelled"));
                    setCountdownStarted(false);
                    cancel();
                    return;
                }

                // Copies the countdown into the shared timer that scoreboards display.
                timer = lobbytimer;
                updateScoreboards();
                if (lobbytimer > 0) {
                    // Announces at 30, at 15 and at each of the last five seconds, not every
                    // second.
                    if(lobbytimer == 30 || lobbytimer == 15 || lobbytimer <= 5) {
                        String msg = plugin.getMessage("arena.starting-in").replace("%time%", String.valueOf(timer));
                        broadcast(msg);
                        broadcastSound(org.bukkit.Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
                    }
                    for (UUID uuid : players) {
                        Player p = Bukkit.getPlayer(uuid);
                        // The XP bar shows the fraction of time left: 30 gives a full bar, 15
                        // half, 3 a tenth.
                        if (p != null) p.setExp(timer / 30.0f);
                    }
                } else {
                    // At zero the map is built and the falling phase starts. Inventories are
                    // cleared after startFalling has teleported everyone.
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

    /**
     * Switches to FALLING, fills the map, sends everyone to mapSpawn and starts a fall limit that
     * moves the arena to the shop if nobody finishes in time.
     */
    public void startFalling() {
        state = ArenaState.FALLING;
        // Resets the finish flag left over from an earlier round. Otherwise that round's guard
        // would block both the new finish countdown and this fall timer.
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
            // 600 one-second ticks, so the fall lasts at most ten minutes.
            int falllimit = 600;

            @Override
            public void run() {
                // Stops once a finisher has started the finish countdown or the state has left
                // FALLING, so only one path moves the arena on to the shop.
                // This task stops when the finish countdown takes over (flag set) or when the
                // phase has moved on.
                if (isCountdownStarted() || state != ArenaState.FALLING) {
                    cancel();
                    return;
                }

                timer = falllimit;
                updateScoreboards();
                // At zero the shop opens for everyone, without the first-place bonus that
                // startFinishCountdown gives.
                if (falllimit <= 0) {
                    broadcast(plugin.getMessage("arena.fall-timeout"));
                    startShopTimer();
                    cancel();
                }
                falllimit--;
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    /**
     * Shared guard flag. The lobby countdown and the first finisher set it; startFalling and a
     * cancelled lobby countdown reset it. The fall limit stops as soon as it is true.
     */
    private boolean countdownStarted = false;

    public boolean isCountdownStarted() {
        return this.countdownStarted;
    }

    public void setCountdownStarted(boolean started) {
        this.countdownStarted = started;
    }

    /**
     * Only the first call in a round has any effect, because it sets countdownStarted. That caller
     * gets 100 coins, and a ten-second countdown to the shop begins.
     */
    public void startFinishCountdown(Player winner) {
        if (countdownStarted) return;
        countdownStarted = true;

        addCoins(winner.getUniqueId(), 100);
        winner.sendMessage(plugin.getMessage("arena.first-place-bonus"));
        winner.playSound(winner.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);

        broadcast(plugin.getMessage("arena.player-finished").replace("%player%", winner.getName()));
        broadcast(plugin.getMessage("arena.finish-countdown-start"));

        new org.bukkit.scheduler.BukkitRunnable() {
            int finishSeconds = 10;

            @Override
            public void run() {
                // Stops if the arena has already left FALLING, so the shop is not started twice.
                // Pokud už falling fáze skončila
                if (state != ArenaState.FALLING) {
                    cancel();
                    return;
                }

                // Publishes the remaining seconds to the scoreboard on every tick.
                timer = finishSeconds;
                updateScoreboards();

                // Starting at 10, the ticks for 10 down to 1 each send a seconds message and a
                // click. The tick that reaches 0 falls to the else branch and opens the shop.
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

    /**
     * Puts the player back on the server's main scoreboard, which drops the arena board.
     */
    public void removeScoreboard(Player player) {
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
    }

    /**
     * Switches to SHOP, moves everyone to shopLobby, tells each player their coins, spawns the
     * shop NPCs and starts a 120-second timer that ends in the fight.
     */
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
            int shopseconds = 120; // 2 minuty

            @Override
            public void run() {
                // The first tick runs at once and shows 120, so the fight starts on the tick where
                // the count reaches 0, about two minutes later.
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

    /**
     * Switches to FIGHT, makes every joined player a fighter again, spreads the fighters over
     * shuffled spawns and sends spectators to the first spawn.
     */
    public void startPvPPhase() {
        state = ArenaState.FIGHT;
        prepareFighters();

        if (!pvpSpawns.isEmpty()) {
            // Shuffling reorders the stored list itself, so the spawn order changes from round to
            // round.
            Collections.shuffle(pvpSpawns);
        }

        int index = 0;
        for (UUID uuid : alivePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                if (!pvpSpawns.isEmpty()) {
                    // Spawns are reused round-robin when fighters outnumber them: with 5 fighters and
                    // 3 spawns, the 4th and 5th land on spawns 0 and 1. The index advances only for
                    // online players, so offline ones use up no spawn.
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
                    // After the shuffle, index 0 is a random one of the spawns.
                    p.teleport(pvpSpawns.get(0));
                }
            }
        }
        updateScoreboards();
    }

    /**
     * Every joined player becomes a fighter again, including any removed from alivePlayers
     * earlier. Each is set to 20 health, which is ten hearts.
     */
    public void prepareFighters() {
        alivePlayers.clear();
        alivePlayers.addAll(players);
        for (UUID uuid : alivePlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.setHealth(20);
        }
    }

    /**
     * A player without an entry starts from 0, so a first addCoins(uuid, 100) stores 100. Every
     * change refreshes all scoreboards.
     */
    public void addCoins(UUID uuid, int amount) {
        coins.put(uuid, getCoins(uuid) + amount);
        updateScoreboards();
    }

    public void removeCoins(UUID uuid, int amount) {
        // Balances never go below zero: removing 50 from 30 leaves 0.
        // This method does not check that the player had enough.
        coins.put(uuid, Math.max(0, getCoins(uuid) - amount));
        updateScoreboards();
    }

    public int getCoins(UUID uuid) {
        return coins.getOrDefault(uuid, 0);
    }

    /**
     * Sends to joined players and spectators alike. Offline UUIDs are skipped, not removed.
     */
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

    /**
     * Titles go to joined players only, not to spectators, and stay 21 ticks with no fade.
     */
    private void broadcastTitle(String title, String subtitle) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.sendTitle(title, subtitle, 0, 21, 0);
        }
    }

    /**
     * Sounds go to joined players only and play at each player's own position.
     */
    private void broadcastSound(org.bukkit.Sound sound, float volume, float pitch) {
        players.forEach(uuid -> {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) p.playSound(p.getLocation(), sound, volume, pitch);
        });
    }

    /**
     * Removing the previous stands first means repeated calls never leave two NPCs at one spot.
     * Each configured location gets one stand.
     */
    public void spawnShopNPCs() {
        removeShopNPCs();
        for (Location loc : shopNPCs) {
            Location npcLoc = loc.clone().add(0, 0, 0);

            ArmorStand npc = npcLoc.getWorld().spawn(npcLoc, ArmorStand.class);

            npc.setCustomName(plugin.getMessage("arena.shop-npc-name"));
            npc.setCustomNameVisible(true);
            // With no gravity and invulnerable set, the stand stays where it was placed and takes
            // no damage.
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

            // Poses are given in radians. The head tips 10 degrees, and both arms lift 15 degrees,
            // splayed 10 degrees in opposite directions.
            npc.setHeadPose(new EulerAngle(Math.toRadians(10), 0, 0));
            npc.setRightArmPose(new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10)));
            npc.setLeftArmPose(new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(-10)));

            activeNPCs.add(npc);
        }
    }

    /**
     * Dyes a leather armour item. The cast expects a leather material, and a null meta leaves the
     * item undyed.
     */
    private ItemStack createColouredArmor(Material material, Color color) {
        ItemStack item = new ItemStack(material);
        LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();
        if (meta != null) {
            meta.setColor(color);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Removes every spawned stand and empties the list, so a second call does nothing.
     */
    public void removeShopNPCs() {
        activeNPCs.forEach(entity -> { if(entity != null) entity.remove(); });
        activeNPCs.clear();
    }

    public String getId() {
        return id;
    }

    public ArenaState getState() {
        return state;
    }

    public void setState(ArenaState state) {
        this.state = state;
    }

    /**
     * Returns the live list, so callers that add or remove UUIDs change the arena directly.
     */
    public List<UUID> getPlayers() {
        return players;
    }

    public List<UUID> getAlivePlayers() {
        return alivePlayers;
    }

    public void setMainLobby(Location l) {
        this.mainLobby = l;
    }

    public Location getMainLobby() {
        return mainLobby;
    }

    public void setWaitingLobby(Location l) {
        this.waitingLobby = l;
    }

    public Location getWaitingLobby() {
        return waitingLobby;
    }

    public void setMapSpawn(Location l) {
        this.mapSpawn = l;
    }

    public Location getMapSpawn() {
        return mapSpawn;
    }

    public void setMapCorners(Location l1, Location l2) {
        this.mapCorner1 = l1;
        this.mapCorner2 = l2;
    }

    public Location getMapCorner1() {
        return mapCorner1;
    }

    public Location getMapCorner2() {
        return mapCorner2;
    }

    public void setMapFloorY(double y) {
        this.mapFloorY = y;
    }

    public double getMapFloorY() {
        return mapFloorY;
    }

    public void setShopLobby(Location l) {
        this.shopLobby = l;
    }

    public Location getShopLobby() {
        return shopLobby;
    }

    public void addShopNPC(Location l) {
        this.shopNPCs.add(l);
    }

    public List<Location> getShopNPCs() {
        return shopNPCs;
    }

    public void addPvpSpawn(Location l) {
        this.pvpSpawns.add(l);
    }

    public List<Location> getPvpSpawns() {
        return pvpSpawns;
    }

    public void setPvpCorners(Location l1, Location l2) {
        this.pvpCorner1 = l1;
        this.pvpCorner2 = l2;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public void setMinPlayers(int minPlayers) {
        this.minPlayers = minPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public void setMaxPlayers(int maxPlayers) {
        this.maxPlayers = maxPlayers;
    }

    /**
     * Rebuilds the board of every online player and spectator through ScoreHelper, passing this
     * arena. It has to run after a change to timer, coins or state for the change to show.
     */
    public void updateScoreboards() {
        ScoreHelper helper = new ScoreHelper();
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null)
                helper.setScoreboard(p, this);
        }
        for (UUID uuid : spectators) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) helper.setScoreboard(p, this);
        }
    }

    /**
     * Acts only in FIGHT. With one fighter left, that player's name is shown; with none, or with
     * an offline winner, the literal fallback name is used. endGame then receives this arena.
     */
    public void checkPlayerCount() {
        if (this.state == ArenaState.FIGHT) {
            if (alivePlayers.size() <= 1) {
                String winnerName = "Nikdo";
                if (!alivePlayers.isEmpty()) {
                    Player winner = Bukkit.getPlayer(alivePlayers.get(0));
                    if (winner != null) winnerName = winner.getName();
                }
                broadcast(plugin.getMessage("arena.one-player-left"));
                broadcastTitle(plugin.getMessage("titles.end-title"),
                        plugin.getMessage("titles.end-winner-subtitle").replace("%winner%", winnerName));
                HrdaGetDown.getPlugin(HrdaGetDown.class).getArenaListener().endGame(this);
            }
        }
    }

    // --- Scoreboard Data & Logiky ---
    private int timer = 0;

    /**
     * Seconds shown on the scoreboard. Each phase task overwrites it on every tick, so it holds
     * whatever the last task to run wrote.
     */
    public int getTimer() {
        return this.timer;
    }

    private final List<UUID> spectators = new ArrayList<>();
    private final List<UUID> placements = new ArrayList<>();

    public List<UUID> getSpectators() { return spectators; }
    public boolean isSpectator(UUID uuid) { return spectators.contains(uuid); }

    /**
     * Puts the player in spectator mode, shows the arena board and teleports them by phase. During
     * FIGHT they go to mapSpawn, not to a PvP spawn.
     */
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
            p.teleport(this.getMapSpawn());
        } else {
            // Waiting / Lobby
            p.teleport(this.getWaitingLobby());
        }
    }

    /**
     * Returns the player to survival, sends them to mainLobby only if one is set, and restores the
     * main scoreboard.
     */
    public void removeSpectator(Player p) {
        spectators.remove(p.getUniqueId());
        p.setGameMode(GameMode.SURVIVAL);
        if (mainLobby != null) p.teleport(mainLobby);
        removeScoreboard(p);
    }

    /**
     * Teleports joined players and spectators alike to the same location.
     */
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
