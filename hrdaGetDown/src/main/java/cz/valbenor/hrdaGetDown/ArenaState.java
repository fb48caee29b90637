/*
 * Arena phases; each lowercase name picks a scoreboard phase message key.
 */
package cz.valbenor.hrdaGetDown;

public enum ArenaState {
    LOBBY,
    STARTING,
    FALLING,
    SHOP,
    FIGHT,
    ENDING
}
