// Stand-in for the Bukkit server API, only so the plugin can run here.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BASS, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_GENERIC_DRINK, ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO, ENTITY_VILLAGER_YES, UI_BUTTON_CLICK
}
