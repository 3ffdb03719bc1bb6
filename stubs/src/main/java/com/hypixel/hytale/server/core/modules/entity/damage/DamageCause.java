// Stand-in for the game server (not its real API).
package com.hypixel.hytale.server.core.modules.entity.damage;

public enum DamageCause {
    COMMAND
}
