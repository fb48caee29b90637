// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}
