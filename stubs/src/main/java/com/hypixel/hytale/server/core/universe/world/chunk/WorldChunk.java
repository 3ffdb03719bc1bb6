// Stand-in for the game server (not its real API): a chunk of the world; it sets blocks by world position.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;

public class WorldChunk {

    private final World world;

    public WorldChunk(World world) {
        this.world = world;
    }

    /** True when the block changed. */
    public boolean setBlock(int x, int y, int z, BlockType blockType) {
        return world.setBlock(x, y, z, blockType);
    }
}
