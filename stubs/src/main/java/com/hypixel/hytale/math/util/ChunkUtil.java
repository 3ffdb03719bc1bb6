// Stand-in for the game server (not its real API): chunk indexes, 32 by 32 blocks a chunk.
package com.hypixel.hytale.math.util;

public final class ChunkUtil {

    private ChunkUtil() {}

    public static long indexChunkFromBlock(int x, int z) {
        return ((long) (x >> 5) << 32) | ((z >> 5) & 0xFFFFFFFFL);
    }
}
