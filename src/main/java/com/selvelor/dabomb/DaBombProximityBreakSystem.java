/*
 * This system handles block-break events on proximity bomb blocks. An armed bomb cancels the break
 * and is set off at once through DaBombProximityManager. A disarmed bomb lets the break go ahead,
 * spawns a one-item drop of the matching block item at the block's centre, and unregisters the
 * position from the manager. Blocks whose ID is not a proximity block return early, and their
 * breaks are left untouched.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3f;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles breaking a proximity block:
 * - If disarmed: drop a pickupable ItemComponent entity at the block location and remove the block.
 * - If armed: cancel the event and trigger explosion immediately.
 */
public final class DaBombProximityBreakSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    private final HytaleLogger logger;

    public DaBombProximityBreakSystem(HytaleLogger logger) {
        super(BreakBlockEvent.class);
        this.logger = logger;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull BreakBlockEvent event) {
        BlockType blockType = event.getBlockType();
        if (blockType == null) return;

        String blockId = blockType.getId();
        if (!DaBombProximityManager.isProximityBlock(blockId)) return;

        int x = event.getTargetBlock().getX();
        int y = event.getTargetBlock().getY();
        int z = event.getTargetBlock().getZ();

        World world = store.getExternalData() != null ? store.getExternalData().getWorld() : null;
        // With no world, the method returns before the armed check, so the break is neither
        // cancelled nor triggered.
        if (world == null) return;

        // If not disarmed, cancel break and trigger immediately
        if (!DaBombProximityManager.isDisarmed(world, x, y, z)) {
            event.setCancelled(true);
            DaBombProximityManager.triggerImmediate(world, x, y, z, logger);
            return;
        }

        // Disarmed: drop a pickupable ItemComponent entity of the proximity bomb block at this location
        String itemId = toItemId(blockId);
        // An unmapped ID returns here, before DaBombProximityManager.remove is reached. The block
        // then breaks with no drop, and its position stays registered.
        if (itemId == null) return;

        // If creating the ItemStack or the drop throws, both the spawn and the remove call below
        // are skipped.
        try {
            ItemStack stack = new ItemStack(itemId, 1);
            // Each axis is offset by 0.5 to put the drop at the centre of the block: block (3, 64,
            // -2) gives (3.5, 64.5, -1.5).
            Vector3d pos = new Vector3d(x + 0.5, y + 0.5, z + 0.5);
            Vector3f rot = new Vector3f(0, 0, 0);

            Holder<EntityStore> holder = ItemComponent.generateItemDrop(
                store, stack,
                pos,
                rot,
                0.0f, 0.0f, 0.0f
            );
            // A null holder only skips the spawn; the manager entry is still removed below.
            if (holder != null) {
                commandBuffer.addEntity(holder, AddReason.SPAWN);
            }

            // Let the block break normally and unregister from the manager
            DaBombProximityManager.remove(world, x, y, z);
        } catch (Exception e) {
            // Fail silently so break still proceeds; block will be removed but no pickup entity.
        }
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

    @Nullable
    private static String toItemId(@Nullable String blockId) {
        if (blockId == null || blockId.isEmpty()) return null;
        // Everything up to and including the first colon is dropped, so
        // "mod:Block_DaBomb_Proximity_Iron" becomes "Block_DaBomb_Proximity_Iron". Each of the
        // five known IDs maps to an item of the same name; any other ID gives null.
        String bare = blockId.contains(":") ? blockId.substring(blockId.indexOf(':') + 1) : blockId;
        switch (bare) {
            case "Block_DaBomb_Proximity_Copper":
                return "Block_DaBomb_Proximity_Copper";
            case "Block_DaBomb_Proximity_Iron":
                return "Block_DaBomb_Proximity_Iron";
            case "Block_DaBomb_Proximity_Thorium":
                return "Block_DaBomb_Proximity_Thorium";
            case "Block_DaBomb_Proximity_Cobalt":
                return "Block_DaBomb_Proximity_Cobalt";
            case "Block_DaBomb_Proximity_Adamantite":
                return "Block_DaBomb_Proximity_Adamantite";
            default:
                return null;
        }
    }
}
