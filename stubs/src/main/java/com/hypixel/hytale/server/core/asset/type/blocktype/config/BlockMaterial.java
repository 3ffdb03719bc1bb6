// Stand-in for the game server (not its real API).
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

public enum BlockMaterial {
    Empty,
    Solid
}
