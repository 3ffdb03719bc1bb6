/*
 * Listens for block placement and, 50 ms later, registers the placed block with
 * DaBombProximityManager through the world's execute queue. The delayed task reads the block back
 * from the world. If no block type is found there, it falls back to the id of the item in hand.
 * onPlaced then ignores anything that is not a proximity bomb, so every placement can safely pass
 * through here.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Registers placed DaBomb proximity blocks with the proximity manager for arm/triggered/detonate tracking.
 */
public final class DaBombProximityPlaceSystem extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

    public DaBombProximityPlaceSystem() {
        super(PlaceBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull PlaceBlockEvent event) {
        World world = store.getExternalData() != null ? store.getExternalData().getWorld() : null;
        // Events from a store without a world are ignored.
        if (world == null) return;
        int x = event.getTargetBlock().getX();
        int y = event.getTargetBlock().getY();
        int z = event.getTargetBlock().getZ();
        @Nullable String placedItemId = event.getItemInHand() != null ? event.getItemInHand().getItemId() : null;

        HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
            try {
                world.execute(() -> {
                    BlockType bt = DaBombBlockNuke.getBlockTypeAt(world, x, y, z);
                    // The block found in the world is preferred over the item id, since the item
                    // id may differ from the block id.
                    String id = bt != null ? bt.getId() : placedItemId;
                    if (id == null || id.isEmpty()) return;
                    DaBombProximityManager.onPlaced(world, x, y, z, id);
                });
            } catch (Exception ignored) {}
        }, 50, TimeUnit.MILLISECONDS);
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }
}
