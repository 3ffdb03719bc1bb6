// Stand-in for the game server (not its real API): a block type is its id; "Empty" is the empty block.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

public class BlockType {

    public static final BlockType EMPTY = new BlockType("Empty", BlockMaterial.Empty);

    private final String id;
    private final BlockMaterial material;

    private BlockType(String id, BlockMaterial material) {
        this.id = id;
        this.material = material;
    }

    public static BlockType of(String id) {
        return EMPTY.id.equals(id) ? EMPTY : new BlockType(id, BlockMaterial.Solid);
    }

    public String getId() {
        return id;
    }

    public BlockMaterial getMaterial() {
        return material;
    }
}
