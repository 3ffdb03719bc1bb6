// Stand-in for the game server (not its real API): an entity uses a block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class UseBlockEvent {

    private UseBlockEvent() {}

    /** Sent before the use takes effect. */
    public static final class Pre {

        private final BlockType blockType;
        private final Vector3i targetBlock;
        private final Context context;

        public Pre(BlockType blockType, Vector3i targetBlock, Ref<EntityStore> entity) {
            this.blockType = blockType;
            this.targetBlock = targetBlock;
            this.context = new Context(entity);
        }

        public BlockType getBlockType() {
            return blockType;
        }

        public Vector3i getTargetBlock() {
            return targetBlock;
        }

        public Context getContext() {
            return context;
        }
    }

    /** Who uses the block. */
    public static final class Context {

        private final Ref<EntityStore> entity;

        private Context(Ref<EntityStore> entity) {
            this.entity = entity;
        }

        public Ref<EntityStore> getEntity() {
            return entity;
        }
    }
}
