/*
 * Exposes a player's stored game statistics to PlaceholderAPI under the getdown identifier.
 * onRequest maps the placeholder parameter to a statistic name, asks the database manager for that
 * value and returns it as text.
 */
package cz.valbenor.hrdaGetDown;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class GetDownExpansion extends PlaceholderExpansion {

    private final HrdaGetDown plugin;

    public GetDownExpansion(HrdaGetDown plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "getdown";
    }

    @Override
    public @NotNull String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.0";
    }

    @Override
    public boolean persist() {
        return true; // Řekne PlaceholderAPI, aby si nás pamatovalo i po /papi reload
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // A null player yields 0, so the placeholder still shows a number.
        if (player == null) return "0";


        // Matching ignores case, so wins and WINS give the same value.
        if (params.equalsIgnoreCase("wins")) {
            return String.valueOf(plugin.getDbManager().getStat(player.getUniqueId(), "wins"));
        }

        if (params.equalsIgnoreCase("kills")) {
            return String.valueOf(plugin.getDbManager().getStat(player.getUniqueId(), "kills"));
        }

        if (params.equalsIgnoreCase("deaths")) {
            return String.valueOf(plugin.getDbManager().getStat(player.getUniqueId(), "deaths"));
        }

        // The played parameter reads the games_played statistic, not a statistic named played.
        if (params.equalsIgnoreCase("played")) {
            return String.valueOf(plugin.getDbManager().getStat(player.getUniqueId(), "games_played"));
        }

        // Any other parameter returns null.
        return null;
    }
}
