// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;
import java.util.stream.Collectors;
import me.clip.placeholderapi.*;
import org.bukkit.block.Block;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.ServerScheduler;
import org.bukkit.scoreboard.*;

/**
 * The stand-in server, used in-process by the tests and by the Console: one world "world", offline mode, a
 * "PlaceholderAPI" plugin. Log lines and what players and the console receive print to out (if not null) as
 * "[Name] text" without colour codes. Plugin errors are logged as Bukkit does and kept in getErrors().
 * Event actions return true when the event was not cancelled, i.e. its effect was applied.
 */
public class Server {
    private final File runFolder;
    private final PrintStream out;
    private final List<String> log = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private final Logger logger = createLogger("Server");
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final ServerScheduler scheduler = new ServerScheduler(logger);
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>(), known = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);

    public Server(File runFolder, PrintStream out) {
        this.runFolder = runFolder;
        this.out = out;
        Bukkit.setServer(this);
        File bstats = new File(runFolder, "plugins/bStats/config.yml");
        try {
            if (!bstats.exists()) {
                bstats.getParentFile().mkdirs();
                Files.writeString(bstats.toPath(), "enabled: false\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        PlaceholderAPIPlugin papi = new PlaceholderAPIPlugin();
        papi.init(this, new PluginDescriptionFile("PlaceholderAPI", "2.11.6", PlaceholderAPIPlugin.class.getName()),
                new File(runFolder, "plugins/PlaceholderAPI"), getClass().getClassLoader());
        pluginManager.addPlugin(papi);
        pluginManager.enablePlugin(papi);
    }

    public synchronized void print(String line) {
        if (out != null) out.println(line.replaceAll("(?i)[§&][0-9a-fk-orx]", ""));
    }

    /** A logger printing "[name] message" (with the level unless INFO), kept in getLog(). */
    public Logger createLogger(String name) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                String line = "[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ")
                        + new SimpleFormatter().formatMessage(r);
                synchronized (Server.this) {
                    log.add(line);
                    print(line);
                    if (r.getThrown() != null) {
                        errors.add(r.getThrown());
                        if (out != null) r.getThrown().printStackTrace(out);
                    }
                }
            }

            @Override public void flush() {}

            @Override public void close() {}
        });
        return l;
    }

    public Logger getLogger() { return logger; }
    public List<String> getLog() { return log; }
    public List<Throwable> getErrors() { return errors; }

    /** Reads plugin.yml through loader, creates the main class, registers its commands; not enabled yet. */
    public JavaPlugin loadPlugin(ClassLoader loader) {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml");
            PluginDescriptionFile d = new PluginDescriptionFile(in);
            JavaPlugin p = Class.forName(d.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            p.init(this, d, new File(runFolder, "plugins/" + d.getName()), loader);
            p.getLogger().info("Loading " + d.getFullName());
            pluginManager.addPlugin(p);
            // Commands are registered here when the plugin loads, before onEnable; Bukkit
            // registers a plugin's commands when it enables the plugin.
            d.getCommands().forEach(name -> commands.put(name.toLowerCase(), new PluginCommand(name, p)));
            return p;
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load plugin: " + e, e);
        }
    }

    /** Loads each plugins/*.jar with its own class loader, which looks up resources in the jar first. */
    public void loadPlugins() {
        File[] jars = new File(runFolder, "plugins").listFiles((dir, n) -> n.endsWith(".jar"));
        if (jars == null) return;
        // Plugins load in file-name order; Bukkit orders them by their depend, softdepend and
        // loadbefore entries.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
                    @Override public URL getResource(String name) {
                        URL u = findResource(name);
                        return u != null ? u : super.getResource(name);
                    }
                });
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Could not load '" + jar + "'", e);
            }
        }
    }

    public void enablePlugins() {
        for (Plugin p : pluginManager.getPlugins()) pluginManager.enablePlugin(p);
    }

    public void stop() {
        Plugin[] all = pluginManager.getPlugins();
        for (int i = all.length - 1; i >= 0; i--) pluginManager.disablePlugin(all[i]);
        Bukkit.setServer(null);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServerScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }
    public String getName() { return "Stand-in"; }
    public String getVersion() { return "stand-in (MC: 1.20.4)"; }
    public boolean getOnlineMode() { return false; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0)
            throw new IllegalArgumentException("chest size " + size + " is not 9, 18, ... or 54");
        return new Inventory(holder, size, title);
    }

    /** A player joins at world 0 64 0; one who was online earlier in this run comes back as they left. */
    public Player login(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player p = known.computeIfAbsent(id, k -> new Player(this, name));
        p.setOp(op);
        players.put(id, p);
        // No PlayerJoinEvent is called here, unlike a real join, though quit does call
        // PlayerQuitEvent.
        logger.info(name + " joined the game");
        return p;
    }

    public void quit(Player p) {
        call(new PlayerQuitEvent(p));
        p.closeInventory();
        players.remove(p.getUniqueId());
        logger.info(p.getName() + " left the game");
    }

    /**
     * Returns a snapshot; Bukkit's collection is a live, unmodifiable view of the online players.
     */
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    public Player getPlayer(UUID id) { return players.get(id); }

    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches; Bukkit's getPlayer(String) also returns
        // the closest match for a name prefix.
        return players.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public ConsoleCommandSender getConsoleSender() { return console; }

    /** Runs a command line such as "gd create a1"; false for an unknown command or an error. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand c = getPluginCommand(parts[0]);
        if (c == null) {
            sender.sendMessage("No such command: " + parts[0]);
            return false;
        }
        try {
            return c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Command '" + commandLine + "' failed in "
                    + c.getPlugin().getDescription().getFullName(), e);
            sender.sendMessage("The command failed; see the server log.");
            return false;
        }
    }

    /** Completions for a command line; a trailing space completes an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand c = getPluginCommand(parts[0]);
        // A line with no space gives no completions; Bukkit completes command names there.
        if (c == null || parts.length == 1) return List.of();
        return c.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private boolean call(Event e) {
        pluginManager.callEvent(e);
        return !(e instanceof Cancellable c && c.isCancelled());
    }

    /** PlayerMoveEvent; the player moves unless it is cancelled or a handler teleported them. */
    public boolean move(Player p, double x, double y, double z) {
        Location from = p.getLocation();
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch()));
        if (!call(e)) return false;
        if (p.getLocation().equals(from)) p.teleport(e.getTo());
        return true;
    }

    public void look(Player p, int x, int y, int z) { p.setTargetBlock(p.getWorld().getBlockAt(x, y, z)); }

    public void setBlock(int x, int y, int z, Material type) { world.getBlockAt(x, y, z).setType(type); }

    public boolean rightClick(Player p, int x, int y, int z) {
        return call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, p.getWorld().getBlockAt(x, y, z)));
    }

    /** PlayerInteractAtEntityEvent on the nearest armor stand; false when there is none. */
    public boolean npc(Player p) {
        Optional<Entity> stand = p.getWorld().getEntities().stream().filter(e -> e instanceof ArmorStand)
                .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation())));
        stand.ifPresent(s -> call(new PlayerInteractAtEntityEvent(p, s)));
        return stand.isPresent();
    }

    /** InventoryClickEvent on a slot of the open inventory (the player's own when none is open). */
    public boolean click(Player p, int slot) { return call(new InventoryClickEvent(p.getOpenInventory(), slot)); }

    public boolean hit(Player attacker, Player victim, double amount) {
        EntityDamageEvent before = victim.getLastDamageCause();
        victim.damage(amount, attacker);
        return victim.getLastDamageCause() != before;
    }

    public boolean damage(Player p, double amount) {
        EntityDamageEvent before = p.getLastDamageCause();
        p.damage(amount);
        return p.getLastDamageCause() != before;
    }

    public boolean hunger(Player p, int level) {
        FoodLevelChangeEvent e = new FoodLevelChangeEvent(p, level);
        if (call(e)) p.setFoodLevel(e.getFoodLevel());
        return !e.isCancelled();
    }

    public boolean regen(Player p, double amount) {
        EntityRegainHealthEvent e = new EntityRegainHealthEvent(p, amount, EntityRegainHealthEvent.RegainReason.SATIATED);
        if (p.isDead() || !call(e)) return false;
        p.setHealth(Math.min(p.getMaxHealth(), p.getHealth() + e.getAmount()));
        return true;
    }

    public boolean breakBlock(Player p, int x, int y, int z) {
        Block b = p.getWorld().getBlockAt(x, y, z);
        if (!call(new BlockBreakEvent(b, p))) return false;
        b.setType(Material.AIR);
        return true;
    }

    /** The block is placed, then BlockPlaceEvent; a cancelled place is undone. */
    public boolean place(Player p, int x, int y, int z, Material type) {
        Block b = p.getWorld().getBlockAt(x, y, z);
        Material old = b.getType();
        b.setType(type);
        if (call(new BlockPlaceEvent(b, p))) return true;
        b.setType(old);
        return false;
    }

    public String papi(Player p, String text) { return PlaceholderAPI.setPlaceholders(p, text); }

    /** Location, health, food, level, game mode, inventory, open inventory title, sidebar (highest score first). */
    public String show(Player p) {
        StringBuilder sb = new StringBuilder(String.format("%s at %s%nhealth %.1f, food %d, level %d, exp %.2f, %s%s%ninventory:",
                p.getName(), p.getLocation(), p.getHealth(), p.getFoodLevel(), p.getLevel(), p.getExp(), p.getGameMode(),
                p.isDead() ? ", dead" : ""));
        ItemStack[] items = p.getInventory().getContents();
        for (int i = 0; i < items.length; i++) if (items[i] != null) sb.append(" [").append(i).append("] ").append(items[i]);
        sb.append("\nopen inventory: ").append(p.getOpenInventory().getTitle());
        Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (o != null) {
            sb.append("\nsidebar: ").append(o.getDisplayName());
            p.getScoreboard().getEntries().stream().filter(e -> o.getScore(e).isScoreSet())
                    .sorted(Comparator.comparingInt(e -> -o.getScore(e).getScore())).forEach(e -> sb.append("\n  ").append(e));
        }
        return sb.toString();
    }

    /** Counts of each non-air material in the box, e.g. "DIAMOND_BLOCK=3 STONE=40" ("" when none). */
    public String blocks(int x1, int y1, int z1, int x2, int y2, int z2) {
        Map<String, Integer> n = new TreeMap<>();
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++) {
                    Material m = world.getBlockAt(x, y, z).getType();
                    if (m != Material.AIR) n.merge(m.name(), 1, Integer::sum);
                }
        return n.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(" "));
    }

    public String entities() {
        return world.getEntities().stream().filter(e -> e instanceof ArmorStand)
                .map(e -> "ArmorStand \"" + e.getCustomName() + "\" at " + e.getLocation()).collect(Collectors.joining("\n"));
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) scheduler.tick();
    }
}
