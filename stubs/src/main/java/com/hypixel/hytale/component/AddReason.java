// Stand-in for the game server (not its real API): why an entity was added.
package com.hypixel.hytale.component;

public enum AddReason {
    SPAWN
}
