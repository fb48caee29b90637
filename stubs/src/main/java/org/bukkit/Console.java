// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import org.bukkit.entity.Player;

/** Runs the server in the current folder; one action a line of stdin (DESIGN.md "The console"), # comments. */
public final class Console {
    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server s = new Server(new File("."), out);
        s.loadPlugins();
        s.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.contains("#")) line = line.substring(0, line.indexOf('#')).stripTrailing();
            if (line.isBlank()) continue;
            if (line.strip().equals("stop")) break;
            if (System.console() == null) out.println("> " + line.strip());
            try {
                run(s, line.stripLeading());
            } catch (Exception e) {
                s.print("Bad line: " + e);
            }
        }
        s.stop();
        System.exit(0);
    }

    private static void run(Server s, String line) throws InterruptedException {
        String[] t = line.split("\\s+");
        boolean named = t[0].matches("cmd|tab|move|look|rightclick|npc|click|hit|damage|hunger|regen|break|place|quit|papi|show");
        Player p = named ? player(s, t[1]) : null;
        boolean ok = switch (t[0]) {
            case "login" -> s.login(t[1], t.length > 2 && t[2].equals("op")) != null;
            case "cmd" -> s.dispatchCommand(p, rest(line, 2)) || true;
            case "console" -> s.dispatchCommand(s.getConsoleSender(), rest(line, 1)) || true;
            case "tab" -> print(s, "tab: " + String.join(", ", s.tabComplete(p, rest(line, 2))));
            case "move" -> s.move(p, d(t[2]), d(t[3]), d(t[4]));
            case "look" -> { s.look(p, i(t[2]), i(t[3]), i(t[4])); yield true; }
            case "block" -> { s.setBlock(i(t[1]), i(t[2]), i(t[3]), Material.valueOf(t[4].toUpperCase())); yield true; }
            case "rightclick" -> s.rightClick(p, i(t[2]), i(t[3]), i(t[4]));
            case "npc" -> s.npc(p) || print(s, "no armor stand");
            case "click" -> s.click(p, i(t[2]));
            case "hit" -> s.hit(p, player(s, t[2]), d(t[3]));
            case "damage" -> s.damage(p, d(t[2]));
            case "hunger" -> s.hunger(p, i(t[2]));
            case "regen" -> s.regen(p, d(t[2]));
            case "break" -> s.breakBlock(p, i(t[2]), i(t[3]), i(t[4]));
            case "place" -> s.place(p, i(t[2]), i(t[3]), i(t[4]), Material.valueOf(t[5].toUpperCase()));
            case "quit" -> { s.quit(p); yield true; }
            case "papi" -> print(s, s.papi(p, rest(line, 2)));
            case "show" -> print(s, s.show(p));
            case "blocks" -> print(s, or(s.blocks(i(t[1]), i(t[2]), i(t[3]), i(t[4]), i(t[5]), i(t[6])), "no blocks"));
            case "entities" -> print(s, or(s.entities(), "no armor stands"));
            case "tick" -> { s.tick(i(t[1])); yield true; }
            case "wait" -> { Thread.sleep(Long.parseLong(t[1])); yield true; }
            default -> print(s, "Unknown action: " + t[0]);
        };
        if (!ok) s.print("(cancelled)");
    }

    private static boolean print(Server s, String text) {
        s.print(text);
        return true;
    }

    private static String or(String text, String empty) { return text.isEmpty() ? empty : text; }

    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static Player player(Server s, String name) {
        return Objects.requireNonNull(s.getPlayer(name), () -> "no player " + name + " online");
    }

    private static int i(String s) { return Integer.parseInt(s); }

    private static double d(String s) { return Double.parseDouble(s); }
}
