// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;

/** Blocks are AIR until set; getEntities() holds the spawned entities (not players). */
public class World {
    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), k -> new Block(x, y, z));
    }

    public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (type != ArmorStand.class) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        T e = type.cast(new ArmorStand(location.clone()));
        entities.add(e);
        return e;
    }

    public List<Entity> getEntities() {
        entities.removeIf(e -> !e.isValid());
        return new ArrayList<>(entities);
    }
}
