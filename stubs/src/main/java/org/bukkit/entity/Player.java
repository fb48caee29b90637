// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player; op means every permission. What the player receives is printed and kept: getMessages() the chat
 * messages raw (with § codes), getTitles() each title as "title\nsubtitle", getSounds() the sounds.
 */
public class Player extends Entity implements CommandSender, OfflinePlayer, InventoryHolder {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> messages = new ArrayList<>(), titles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private boolean op, dead;
    private double health = 20;
    private int food = 20, level, fireTicks;
    private float exp;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Player killer;
    private Scoreboard scoreboard;
    private InventoryView view;
    private Block target;

    public Player(Server server, String name) {
        super(server.getWorld("world").getSpawnLocation(),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.name = name;
        scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    @Override public String getName() { return name; }
    /**
     * Every permission follows op alone here, whereas Bukkit also grants non-ops the permissions
     * declared default true and honours permission attachments.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public void setOp(boolean op) { this.op = op; }

    @Override public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(title + "\n" + subtitle);
        server.print("[" + name + "] [title] " + title + " / " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        server.print("[" + name + "] [sound] " + sound);
    }

    public List<String> getMessages() { return messages; }
    public List<String> getTitles() { return titles; }
    public List<Sound> getSounds() { return sounds; }
    @Override public PlayerInventory getInventory() { return inventory; }
    public InventoryView openInventory(Inventory inv) { return view = new InventoryView(this, inv); }

    /** The open inventory's view; the player's own inventory ("Crafting") when none is open. */
    public InventoryView getOpenInventory() { return view != null ? view : new InventoryView(this, inventory); }

    public void closeInventory() { view = null; }

    public void setTargetBlock(Block block) { target = block; }

    /** The looked-at block unless it is AIR or more than max blocks from the eyes. */
    public Block getTargetBlockExact(int max) {
        if (target == null || target.getType() == Material.AIR) return null;
        Location l = getLocation();
        // Ignores where the player looks and any blocks in between, unlike Bukkit's ray trace; the
        // distance runs from the eyes, 1.62 above the feet, to the nearest point of the block's
        // cube, so feet at (0,64,0) and a block at (2,65,0) give dx -2, dy 0, dz 0, found when max
        // is 2.
        double dx = l.getX() - Math.max(target.getX(), Math.min(l.getX(), target.getX() + 1)),
                dy = l.getY() + 1.62 - Math.max(target.getY(), Math.min(l.getY() + 1.62, target.getY() + 1)),
                dz = l.getZ() - Math.max(target.getZ(), Math.min(l.getZ(), target.getZ() + 1));
        return dx * dx + dy * dy + dz * dz <= max * max ? target : null;
    }

    public double getHealth() { return health; }
    public double getMaxHealth() { return 20; }

    public void setHealth(double health) {
        if (health < 0 || health > 20) throw new IllegalArgumentException("health " + health + " is outside 0..20");
        this.health = health;
        if (health == 0 && !dead) die(null);
    }

    public void damage(double amount) { damage(amount, null); }

    /**
     * Fires EntityDamageEvent (EntityDamageByEntityEvent with a source); uncancelled damage lowers health, at 0
     * the player dies and a player source is the killer. Dead, creative and spectator players take none.
     */
    public void damage(double amount, Entity source) {
        if (dead || gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR) return;
        EntityDamageEvent e = source == null ? new EntityDamageEvent(this, amount) : new EntityDamageByEntityEvent(source, this, amount);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) return;
        lastDamage = e;
        health = Math.max(0, health - e.getFinalDamage());
        if (health == 0) die(source instanceof Player p ? p : null);
    }

    // Death: PlayerDeathEvent, then level and inventory are lost (unless keepLevel) and the message is broadcast.
    private void die(Player killer) {
        dead = true;
        health = 0;
        this.killer = killer;
        PlayerDeathEvent e = new PlayerDeathEvent(this, name + (killer == null ? " died" : " was slain by " + killer.getName()));
        server.getPluginManager().callEvent(e);
        // Only the level is reset here and exp is kept, while Bukkit without keepLevel also drops
        // the experience points.
        if (!e.getKeepLevel()) level = 0;
        // The inventory is always emptied here with no drops, while Bukkit drops the items unless
        // the event keeps the inventory.
        inventory.clear();
        view = null;
        if (e.getDeathMessage() != null) server.getOnlinePlayers().forEach(p -> p.sendMessage(e.getDeathMessage()));
    }

    public boolean isDead() { return dead; }
    public Player getKiller() { return killer; }
    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void respawn() {
            if (!dead) return;
            dead = false;
            health = 20;
            food = 20;
            fireTicks = 0;
            // No PlayerRespawnEvent fires here, unlike Bukkit's respawn.
            teleport(getWorld().getSpawnLocation());
        }
    }

    public int getFoodLevel() { return food; }
    public void setFoodLevel(int food) { this.food = food; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public void setScoreboard(Scoreboard board) { scoreboard = board; }
    @Override public String toString() { return "Player{" + name + "}"; }
}
