/*
 * Handles the pre-use event of a block: when the used block's id is a proximity bomb, it passes
 * the world and the target block's coordinates to DaBombProximityManager, which decides whether to
 * disarm it. Other blocks, and stores with no world, are left alone.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Disarms a triggered proximity bomb when it is used.
 */
public final class DaBombProximityUseSystem extends EntityEventSystem<EntityStore, UseBlockEvent.Pre> {

    /**
     * Passing the Pre event class means only UseBlockEvent.Pre events reach handle.
     */
    public DaBombProximityUseSystem() {
        super(UseBlockEvent.Pre.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull UseBlockEvent.Pre event) {
        // A use with no block type, or of any block that is not a proximity bomb, returns before
        // any world lookup.
        if (event.getBlockType() == null || !DaBombProximityManager.isProximityBlock(event.getBlockType().getId())) return;
        // The world is reached through the store's external data, and if either is null there is
        // nothing to disarm.
        World world = store.getExternalData() != null ? store.getExternalData().getWorld() : null;
        if (world == null) return;
        // Only a triggered bomb is disarmed; the manager ignores use in any other state.
        DaBombProximityManager.tryDisarmOnUse(world, event.getTargetBlock().getX(),
                event.getTargetBlock().getY(), event.getTargetBlock().getZ());
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        // The empty archetype asks for no components on the using entity.
        return Archetype.empty();
    }
}
