// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit.scoreboard;

import java.util.*;

public class Scoreboard {
    private final Map<String, Objective> objectives = new LinkedHashMap<>();

    /**
     * The criteria argument is ignored here, whereas Bukkit keeps it on the objective.
     */
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("objective " + name + " is registered twice");
        Objective o = new Objective(this, displayName);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        return objectives.values().stream().filter(o -> o.getDisplaySlot() == slot).findFirst().orElse(null);
    }

    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        objectives.values().forEach(o -> o.scores.forEach((e, s) -> { if (s.isScoreSet()) entries.add(e); }));
        return entries;
    }
}
