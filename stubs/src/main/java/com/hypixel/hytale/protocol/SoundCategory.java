// Stand-in for the game server (not its real API).
package com.hypixel.hytale.protocol;

public enum SoundCategory {
    SFX
}
