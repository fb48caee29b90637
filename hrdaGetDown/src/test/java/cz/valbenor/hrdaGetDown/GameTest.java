/*
 * Plays games in arena a1 on a test server, from setup through the lobby, falling, shop and fight
 * phases. Each test gets a fresh GameServer in its own temporary folder, an operator Admin who
 * builds a1, and two plain players, Ann and Bob. The helpers chain: falling() joins both players
 * and force-starts the game, and fight() then ticks through the 600 s fall and the 120 s shop.
 * Expected texts are built from language keys with gs.msg and placeholder replacement, so the
 * checks follow the language file rather than fixed wording. After every test the server must have
 * logged no errors.
 */
package cz.valbenor.hrdaGetDown;

import static cz.valbenor.hrdaGetDown.GameServer.last;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One game, played by Ann and Bob in arena a1. */
class GameTest {
    /**
     * JUnit supplies a new empty folder for each test, so config, arenas and stats never carry
     * over between tests.
     */
    @TempDir
    File dir;
    GameServer gs;
    Player admin, ann, bob;
    Arena a;

    @BeforeEach
    void start() {
        gs = new GameServer(dir);
        admin = gs.server.login("Admin", true);
        // The true flag makes Admin an operator, which the setup commands need. The positions set
        // here are the ones PluginTest reads back, and the numbers below rely on them: main lobby
        // y 100, waiting lobby y 110, map spawn x 15, map from x 5 to 15 with its floor at y 60,
        // and shop lobby x 30.
        a = gs.arena(admin, "a1");
        ann = gs.server.login("Ann", false);
        bob = gs.server.login("Bob", false);
    }

    @AfterEach
    void stop() {
        // Any error the server logged fails the test here, even when every assertion passed. It is
        // checked before stop(), so errors raised while stopping are not seen.
        assertEquals(List.of(), gs.server.getErrors());
        gs.server.stop();
    }

    private void falling() {
        gs.gd(ann, "join a1");
        gs.gd(bob, "join a1");
        // start skips the lobby countdown, so the state is FALLING straight away.
        gs.gd(admin, "start a1");
        assertEquals(ArenaState.FALLING, a.getState());
    }

    /** Falling runs out after 600 s, the shop after 120 s. */
    private void fight() {
        falling();
        // 600 s at 20 ticks a second is 12000 ticks. fallingTimesOut shows that 12000 alone leaves
        // the arena falling, so the extra tick is needed to cross the limit.
        gs.server.tick(600 * 20 + 1);
        assertEquals(ArenaState.SHOP, a.getState());
        gs.server.tick(120 * 20 + 1);
        assertEquals(ArenaState.FIGHT, a.getState());
    }

    /** Two moves to the same spot, so the second event starts from it. */
    private void stand(Player p, double x, double y, double z) {
        gs.server.move(p, x, y, z);
        gs.server.move(p, x, y, z);
    }

    /** One second on the floor: the first player there starts the finish countdown. */
    private void finishOnFloor(Player p) throws InterruptedException {
        stand(p, 10, 60, 10);
        // The wait uses the clock rather than tick(), because the one second on the floor is timed
        // in real time (see floorTimerNeedsOneLivingSecond).
        Thread.sleep(1000);
        gs.server.move(p, 10, 60, 10);
    }

    private String map() {
        // This box spans the arena map. An empty string means no blocks are in it.
        return gs.server.blocks(5, 60, 5, 15, 70, 15);
    }

    @Test
    void generateAndClear() {
        gs.gd(admin, "generate a1");
        assertEquals(gs.msg("commands.generate-success"), last(admin));
        assertNotEquals("", map());
        // Generation must stay inside the box: the layers just below (y 59) and above (y 71) are
        // checked over a wider 0..20 square.
        assertEquals("", gs.server.blocks(0, 59, 0, 20, 59, 20) + gs.server.blocks(0, 71, 0, 20, 71, 20));
        gs.gd(admin, "clear a1");
        assertEquals("", map());
    }

    @Test
    void joinAndLeave() {
        // The diamond is given before joining to check that the inventory is replaced while in the
        // arena and returned on leave.
        ann.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        gs.gd(ann, "join a1");
        // With no limit set, the maximum shown is 12.
        assertEquals(gs.msg("join-message").replace("%player%", "Ann").replace("%current%", "1").replace("%max%", "12"), last(ann));
        // 110 is the waiting lobby height. After leaving, Ann is back at the main lobby, y 100.
        assertEquals(110, ann.getLocation().getY());
        assertEquals(Material.CLOCK, ann.getInventory().getItem(0).getType());
        // The clock must be the only item, which also shows the diamond was taken away.
        assertEquals(1, Arrays.stream(ann.getInventory().getContents()).filter(Objects::nonNull).count());
        assertTrue(gs.server.show(ann).contains("sidebar:"));

        gs.gd(ann, "leave");
        assertEquals(gs.msg("arena.leave-success"), last(ann));
        assertEquals(100, ann.getLocation().getY());
        assertEquals(Material.DIAMOND, ann.getInventory().getItem(0).getType());
        assertFalse(gs.server.show(ann).contains("sidebar:"));
        assertTrue(a.getPlayers().isEmpty());
    }

    @Test
    void joinChecks() {
        gs.gd(ann, "join a2");
        assertEquals(gs.msg("commands.arena-not-found").replace("%id%", "a2"), last(ann));
        gs.gd(admin, "setminplayers a1 1");
        // A limit of 1 lets Ann alone fill the arena, so Bob later gets the full message.
        gs.gd(admin, "setmaxplayers a1 1");
        gs.gd(ann, "join a1");
        gs.gd(ann, "join a1");
        assertEquals(gs.msg("arena.already-in-arena"), last(ann));
        gs.gd(admin, "create a2");
        // A player already in a1 is refused for another arena too, not only for the same one.
        gs.gd(ann, "join a2");
        assertEquals(gs.msg("arena.already-in-arena"), last(ann));
        gs.gd(bob, "join a1");
        assertEquals(gs.msg("arena.full"), last(bob));
        // The state is set directly to avoid a countdown. The arena is still full here, so the
        // running message takes precedence over the full one.
        a.setState(ArenaState.FALLING);
        gs.gd(bob, "join a1");
        assertEquals(gs.msg("arena.join-already-running"), last(bob));
    }

    @Test
    void joinSign() {
        gs.server.setBlock(3, 64, 3, Material.OAK_SIGN);
        gs.server.move(admin, 3, 64, 5);
        // Admin stands at z 5 and looks at z 2, past the sign at z 3, so he is not looking at it.
        gs.server.look(admin, 3, 64, 2);
        gs.gd(admin, "sign a1");
        assertEquals(gs.msg("commands.not-looking-at-sign"), last(admin));
        gs.server.look(admin, 3, 64, 3);
        gs.gd(admin, "sign a1");
        assertEquals(gs.msg("commands.sign-created").replace("%id%", "a1"), last(admin));
        // The sign's second line (index 1) holds the arena id.
        assertEquals("a1", ((Sign) gs.server.getWorld("world").getBlockAt(3, 64, 3).getState()).getLine(1));

        // Right-clicking the sign joins the arena like the join command.
        gs.server.rightClick(ann, 3, 64, 3);
        assertEquals(List.of(ann.getUniqueId()), a.getPlayers());
    }

    @Test
    void lobbyCountdown() {
        gs.gd(ann, "join a1");
        gs.gd(bob, "join a1");
        // The second player reaches the minimum, so the lobby countdown starts on Bob's join.
        assertEquals(gs.msg("arena.lobby-countdown-start"), last(ann));
        gs.server.tick(1);
        // The first tick announces the full 30 seconds.
        assertEquals(gs.msg("arena.starting-in").replace("%time%", "30"), last(bob));
        // 30 × 20 ticks runs the countdown out. The game then starts, the players move to the map
        // spawn and the map is generated.
        gs.server.tick(30 * 20);
        assertEquals(ArenaState.FALLING, a.getState());
        assertEquals(gs.msg("arena.falling-start"), last(ann));
        assertEquals(a.getMapSpawn(), ann.getLocation());
        assertNotEquals("", map());
    }

    @Test
    void lobbyCountdownStopsBelowTwoPlayers() {
        gs.gd(ann, "join a1");
        gs.gd(bob, "join a1");
        gs.server.tick(1);
        gs.gd(bob, "leave");
        // The next countdown second (20 ticks) sees one player and cancels.
        gs.server.tick(20);
        assertEquals(gs.msg("arena.countdown-cancelled"), last(ann));
        // A whole countdown's worth of ticks passes without a start.
        gs.server.tick(30 * 20);
        assertEquals(ArenaState.LOBBY, a.getState());
    }

    @Test
    void fallingSpecialBlockAndFloor() throws InterruptedException {
        falling();
        // The special block sits at y 80, above the map's top (y 70), and Ann stands on its top
        // face at y 81.
        gs.server.setBlock(20, 80, 20, Material.DIAMOND_BLOCK);
        stand(ann, 20, 81, 20);
        Thread.sleep(60);
        gs.server.move(ann, 20, 81, 20);
        assertTrue(a.getCoins(ann.getUniqueId()) >= 40);
        // Once used, the block turns into white wool.
        assertEquals(Material.WHITE_WOOL, gs.server.getWorld("world").getBlockAt(20, 80, 20).getType());

        finishOnFloor(bob);
        // Reaching the floor first gives Bob exactly 100 coins.
        assertEquals(100, a.getCoins(bob.getUniqueId()));
        // Ann, still falling, is told that the finish countdown started.
        assertEquals(gs.msg("arena.finish-countdown-start"), last(ann));
        // 11 s outlasts the finish countdown, and everyone moves to the shop lobby at x 30.
        gs.server.tick(11 * 20);
        assertEquals(ArenaState.SHOP, a.getState());
        assertEquals(30, ann.getLocation().getX());
    }

    @Test
    void lethalFallCostsCoinsAndResets() throws InterruptedException {
        falling();
        finishOnFloor(bob);
        // From y 65, 30 damage is more than Bob's 20 health. Instead of dying, he loses some coins
        // (at most 20, from 100), is healed to 20 and is sent back to the map spawn.
        gs.server.move(bob, 10, 65, 10);
        gs.server.damage(bob, 30);
        int coins = a.getCoins(bob.getUniqueId());
        assertTrue(coins >= 80 && coins < 100, "coins " + coins);
        assertEquals(20, bob.getHealth());
        assertEquals(a.getMapSpawn(), bob.getLocation());
    }

    @Test
    void floorTimerNeedsOneLivingSecond() throws InterruptedException {
        falling();
        stand(ann, 10, 60, 10);
        // Three moves well within a second are not enough to start the countdown.
        gs.server.move(ann, 10, 60, 10);
        assertFalse(a.isCountdownStarted());
        // A dead player's second on the floor does not count either.
        ann.setHealth(0);
        Thread.sleep(1000);
        gs.server.move(ann, 10, 60, 10);
        assertFalse(a.isCountdownStarted());
    }

    @Test
    void fallingTimesOut() {
        falling();
        gs.server.tick(600 * 20);
        assertEquals(ArenaState.FALLING, a.getState());
        gs.server.tick(1);
        // The timeout message is the fourth-last one, because more messages follow it on the same
        // tick.
        assertEquals(gs.msg("arena.fall-timeout"), ann.getMessages().get(ann.getMessages().size() - 4));
        assertEquals(ArenaState.SHOP, a.getState());
    }

    @Test
    void shop() throws InterruptedException {
        falling();
        finishOnFloor(bob);
        gs.server.tick(11 * 20);
        // true means Bob found a shop armor stand to use, which opens the shop.
        assertTrue(gs.server.npc(bob));
        assertEquals(gs.msg("shop.title"), bob.getOpenInventory().getTitle());
        // Slot 10 is an iron sword for 60 coins: Bob's 100 drops to 40.
        gs.server.click(bob, 10);
        assertEquals(gs.msg("shop.buy-success"), last(bob));
        assertEquals(40, a.getCoins(bob.getUniqueId()));
        assertEquals(Material.IRON_SWORD, bob.getInventory().getItem(1).getType());
        ItemStack own = new ItemStack(Material.DIAMOND);
        ItemMeta meta = own.getItemMeta();
        meta.setLore(List.of("Bob's"));
        own.setItemMeta(meta);
        bob.getInventory().setItem(2, own);
        // A click on Bob's own lore-tagged diamond, at raw slot 45 + 2, must not put a new item in
        // slot 3.
        gs.server.click(bob, 45 + 2);
        assertNull(bob.getInventory().getItem(3));

        gs.server.npc(ann);
        gs.server.click(ann, 10);
        // Ann never reached the floor, so she has 0 coins and lacks the sword's full 60.
        assertEquals(gs.msg("shop.buy-fail").replace("%missing%", "60"), last(ann));
        assertNull(ann.getInventory().getItem(1));

        gs.server.tick(120 * 20 + 1);
        assertEquals(ArenaState.FIGHT, a.getState());
        // The shop armor stands are gone once the fight starts.
        assertEquals("", gs.server.entities());
    }

    @Test
    void fightLastAliveWins() {
        fight();
        // Fight spawns are at y 64, and the two players get different spawns.
        assertEquals(64, ann.getLocation().getY());
        assertNotEquals(ann.getLocation(), bob.getLocation());
        // 25 damage is more than Bob's 20 health, so the hit kills him.
        gs.server.hit(ann, bob, 25);
        assertEquals(gs.msg("ingame.pvp-kill-broadcast").replace("%killer%", "Ann").replace("%victim%", "Bob"), last(bob));
        // One tick lets the arena see that one player is left and end the game.
        gs.server.tick(1);
        assertEquals(GameMode.SPECTATOR, bob.getGameMode());
        assertTrue(ann.getMessages().contains("§a🥇 1st Place: §fAnn"));
        assertTrue(ann.getMessages().contains("§e🥈 2nd Place: §fBob"));
        assertEquals(gs.msg("titles.win-title") + "\n" + gs.msg("titles.win-subtitle").replace("%winner%", "Ann"), ann.getTitles().get(ann.getTitles().size() - 1));

        // 100 ticks (5 s) after the end, players are back in survival at the main lobby, the arena
        // is LOBBY and the map is cleared.
        gs.server.tick(100);
        assertEquals(GameMode.SURVIVAL, bob.getGameMode());
        assertEquals(100, bob.getLocation().getY());
        assertEquals(ArenaState.LOBBY, a.getState());
        assertEquals("", map());
    }

    @Test
    void fightWithNobodyAliveHasNoWinner() {
        fight();
        gs.server.hit(ann, bob, 25);
        gs.server.damage(ann, 25);
        gs.server.tick(1);
        // With both players dead, the winner placeholder gets a fixed name instead of a player's.
        assertEquals(gs.msg("titles.win-subtitle").replace("%winner%", "Nikdo"), ann.getTitles().get(ann.getTitles().size() - 1).split("\n")[1]);
        DatabaseManager db = gs.plugin.getDbManager();
        // Nobody is credited a win, and Ann's death still counts as a loss.
        assertEquals(0, db.getStat(ann.getUniqueId(), "wins") + db.getStat(bob.getUniqueId(), "wins"));
        assertEquals(1, db.getStat(ann.getUniqueId(), "losses"));
    }

    @Test
    void startAndStopCommands() {
        gs.gd(ann, "join a1");
        gs.gd(admin, "start a1");
        assertEquals(gs.msg("commands.cannot-start-empty"), last(admin));
        gs.gd(bob, "join a1");
        gs.gd(admin, "start a1");
        assertEquals(gs.msg("commands.arena-started-manual").replace("%id%", "a1"), last(admin));
        assertEquals(ArenaState.FALLING, a.getState());
        // 31 s of ticks: the countdown started by Bob's join must not start the game a second
        // time.
        gs.server.tick(31 * 20);
        assertEquals(1, ann.getMessages().stream().filter(gs.msg("arena.falling-start")::equals).count());

        // stop resets the arena and sends the players to the main lobby.
        gs.gd(admin, "stop a1");
        assertEquals(ArenaState.LOBBY, a.getState());
        assertTrue(a.getPlayers().isEmpty());
        assertEquals(100, ann.getLocation().getY());
    }

    @Test
    void spectate() {
        Player carl = gs.server.login("Carl", false);
        gs.gd(carl, "spectate");
        // Without an arena id the usage text is shown.
        assertEquals(gs.msg("commands.usage-spectate"), last(carl));
        gs.gd(carl, "spectate a2");
        assertEquals(gs.msg("commands.arena-not-found").replace("%id%", "a2"), last(carl));
        falling();
        gs.gd(carl, "spectate a1");
        assertEquals(GameMode.SPECTATOR, carl.getGameMode());
        // The spectator is placed at the map spawn.
        assertEquals(a.getMapSpawn(), carl.getLocation());

        gs.gd(carl, "leave");
        assertEquals(GameMode.SURVIVAL, carl.getGameMode());
        assertEquals(100, carl.getLocation().getY());
        assertTrue(a.getSpectators().isEmpty());
    }

    @Test
    void scoreboard() {
        falling();
        // One tick is needed before the sidebar is drawn.
        gs.server.tick(1);
        String board = ChatColor.stripColor(gs.server.show(ann));
        // Cas 10:00 is the full 600 s fall time.
        for (String line : List.of("Faze: Padani", "Coiny: 0", "Cas: 10:00", "Hraci: 2")) {
            assertTrue(board.contains(line), board);
        }
    }

    @Test
    void protections() {
        gs.gd(ann, "join a1");
        gs.gd(bob, "join a1");
        assertFalse(gs.server.breakBlock(ann, 1, 64, 1));
        assertFalse(gs.server.place(ann, 1, 64, 1, Material.STONE));
        // Hunger is cancelled in the lobby, so food stays at 20.
        assertFalse(gs.server.hunger(ann, 5));
        assertEquals(20, ann.getFoodLevel());
        assertFalse(gs.server.hit(ann, bob, 2));
        bob.setHealth(10);
        // Regeneration is cancelled in the lobby too, so Bob stays at 10.
        assertFalse(gs.server.regen(bob, 2));

        gs.gd(admin, "start a1");
        // Once started, PvP is allowed: Bob goes from 10 to 8.
        assertTrue(gs.server.hit(ann, bob, 2));
        assertEquals(8, bob.getHealth());
        // Admin is not in the arena, so his block breaking is allowed.
        assertTrue(gs.server.breakBlock(admin, 1, 64, 1));
    }

    @Test
    void quit() {
        ann.getInventory().addItem(new ItemStack(Material.DIAMOND, 3));
        gs.gd(ann, "join a1");
        gs.gd(bob, "join a1");
        // Quitting works like leaving: the items come back, Ann leaves the arena and Bob is told.
        gs.server.quit(ann);
        assertEquals(Material.DIAMOND, ann.getInventory().getItem(0).getType());
        assertEquals(List.of(bob.getUniqueId()), a.getPlayers());
        assertEquals(gs.msg("arena.leave-broadcast").replace("%player%", "Ann"), last(bob));
    }

    @Test
    void statsAndPlaceholders() {
        fight();
        gs.server.hit(ann, bob, 25);
        // 1 tick ends the game and 100 more reset it, as in fightLastAliveWins.
        gs.server.tick(101);
        String text = "%getdown_wins% %getdown_kills% %getdown_deaths% %getdown_played% %getdown_x%";
        // Ann: 1 win, 1 kill, 0 deaths, 1 game played. The unknown parameter x stays as written.
        assertEquals("1 1 0 1 %getdown_x%", gs.server.papi(ann, text));
        assertEquals(1, gs.plugin.getDbManager().getStat(bob.getUniqueId(), "losses"));

        // The stats come back after a restart, so they are read from the stored data.
        gs = gs.restart();
        assertEquals("0 0 1 1 %getdown_x%", gs.server.papi(gs.server.login("Bob", false), text));
    }
}
