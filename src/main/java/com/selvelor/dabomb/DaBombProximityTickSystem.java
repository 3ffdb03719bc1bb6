package com.selvelor.dabomb;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

/**
 * Ticks proximity bomb manager each server tick.
 * Handles arm sequence, player/creature proximity, and detonation.
 */
public final class DaBombProximityTickSystem extends EntityTickingSystem<EntityStore> {

    /**
     * Static, so the guard is shared by all instances, and kept per store, since each world ticks
     * its own store on its own thread.
     */
    private static final Map<Store<EntityStore>, Long> lastProcessedTickIds = Collections.synchronizedMap(new WeakHashMap<>());

    private final HytaleLogger logger;

    public DaBombProximityTickSystem(HytaleLogger logger) {
        this.logger = logger;
    }

    @Override
    public Query<EntityStore> getQuery() {
        return Query.any();
    }

    @Override
    public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> chunk,
                    @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // tick runs once per matching entity; bucketing nanoTime into 50 ms windows limits
        // tickStore to once per window for each store.
        long tickId = System.nanoTime() / 50_000_000;
        Long lastProcessedTickId = lastProcessedTickIds.put(store, tickId);
        if (lastProcessedTickId != null && lastProcessedTickId == tickId) return;

        World world = store.getExternalData() != null ? store.getExternalData().getWorld() : null;
        if (world == null) return;

        DaBombProximityManager.tickStore(store, world, logger);
    }
}
