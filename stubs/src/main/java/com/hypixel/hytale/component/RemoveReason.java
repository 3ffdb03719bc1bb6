// Stand-in for the game server (not its real API): why an entity was removed.
package com.hypixel.hytale.component;

public enum RemoveReason {
    REMOVE,
    UNLOAD
}
