/*
 * Tracks placed proximity bombs in one static map keyed by world and block position, and moves
 * each bomb through arming, armed, triggered and disarmed states. Placement registers a bomb
 * through onPlaced. A tick system calls tickStore, which gathers every valid entity with a
 * transform once per call and then advances each bomb of the calling world. While arming it beeps;
 * while armed it tests nearby players and creatures with a line-of-sight check; when the fuse ends
 * it hands the tier's blast values to DaBombBlockNuke. Use and direct-trigger calls change the
 * same shared entries, so the timing and state fields are volatile and the map is concurrent.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.modules.entity.component.NPCMarkerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.player.PlayerInput;
import com.hypixel.hytale.server.core.modules.projectile.ProjectileModule;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages proximity-triggered bombs through their sequence
 * (arm beeps → armed → triggered → 0.5s → explode).
 */
final class DaBombProximityManager {

    /**
     * Only TRIGGERED leads to an explosion, and a bomb in any state leaves the map once the block
     * at its position is no longer a proximity block.
     */
    private enum State {
        ARMING,    // beeps once per second until the arm time is reached
        ARMED,     // waiting for a player or creature within range and in line of sight
        TRIGGERED, // short fuse before the explosion; can still be disarmed
        DISARMED   // disarmed by use; no longer ticks toward an explosion
    }

    /**
     * Times are in milliseconds against System.currentTimeMillis. A new bomb beeps from 1 s to 10
     * s after placement, about ten beeps, and is then armed. A proximity trigger detonates 500 ms
     * later.
     */
    private static final long ARM_MS = 10_000;
    private static final long TRIGGER_TO_DETONATE_MS = 500;
    private static final long ARM_BEEP_INTERVAL_MS = 1000;

    /**
     * These are bare ids, without namespace or state suffix. isProximityBlock matches them exactly
     * or as a substring, so any id containing one of them also counts.
     */
    private static final Set<String> PROXIMITY_BLOCK_IDS = Set.of(
            "Block_DaBomb_Proximity_Copper",
            "Block_DaBomb_Proximity_Iron",
            "Block_DaBomb_Proximity_Thorium",
            "Block_DaBomb_Proximity_Cobalt",
            "Block_DaBomb_Proximity_Adamantite"
    );

    /**
     * One map serves all worlds, and tickStore skips entries of other worlds. Entries are added on
     * placement or direct trigger. They are removed on break, on explosion, or when a tick finds
     * the block gone.
     */
    private static final Map<BombKey, BombData> BOMBS = new ConcurrentHashMap<>();

    /**
     * Record equality gives one entry per world and position. Placing again at the same position
     * replaces the entry and restarts arming.
     */
    private record BombKey(World world, int x, int y, int z) {}

    /**
     * Holds the per-bomb state. The tier is fixed at registration and supplies the blast values
     * read by runExplosion.
     */
    private static final class BombData {
        final String blockId;
        final DaBombBlockNuke.TierInfo tier;
        volatile State state;
        volatile long armAtMs;      // end of ARMING period
        volatile long nextBeepAtMs;
        volatile long detonateAtMs;

        BombData(String blockId, DaBombBlockNuke.TierInfo tier, long nowMs) {
            this.blockId = blockId;
            this.tier = tier;
            this.state = State.ARMING;
            this.armAtMs = nowMs + ARM_MS;
            // The first beep comes one interval after placement, not at placement.
            this.nextBeepAtMs = nowMs + ARM_BEEP_INTERVAL_MS;
            // -1 means no fuse yet. The field is only read in TRIGGERED, after being set.
            this.detonateAtMs = -1;
        }
    }

    private DaBombProximityManager() {}

    /** True if the block is a proximity bomb. */
    static boolean isProximityBlock(@Nullable String blockTypeId) {
        if (blockTypeId == null || blockTypeId.isEmpty()) return false;
        // Normalizing lets namespaced, star-prefixed and state-variant ids match. For example,
        // "ns:*Block_DaBomb_Proximity_Iron_State_Definitions_armed" becomes
        // "Block_DaBomb_Proximity_Iron".
        String normalized = normalizeProximityId(blockTypeId);
        if (PROXIMITY_BLOCK_IDS.contains(normalized)) return true;
        // The substring fallback catches ids that still carry other text around a known id.
        return PROXIMITY_BLOCK_IDS.stream().anyMatch(normalized::contains);
    }

    /** Call when a bomb is placed. Registers for proximity tracking. */
    static void onPlaced(@Nonnull World world, int x, int y, int z, @Nullable String blockTypeId) {
        if (!isProximityBlock(blockTypeId)) return;
        DaBombBlockNuke.TierInfo tier = DaBombBlockNuke.getTierForBlockStatic(blockTypeId);
        // A bomb whose tier cannot be resolved is never tracked, so it never arms or explodes.
        if (tier == null) return;
        long now = System.currentTimeMillis();
        // Only the namespace is dropped from the stored id, and the clocks start from the current
        // time.
        BOMBS.put(new BombKey(world, x, y, z), new BombData(stripNamespace(blockTypeId), tier, now));
    }

    /** True if the proximity bomb has been disarmed (do not break). */
    static boolean isDisarmed(@Nonnull World world, int x, int y, int z) {
        BombData data = BOMBS.get(new BombKey(world, x, y, z));
        // An unregistered position reports false.
        return data != null && data.state == State.DISARMED;
    }

    /** Call when a bomb is broken/removed. Unregisters from proximity tracking. */
    static void remove(@Nonnull World world, int x, int y, int z) {
        BOMBS.remove(new BombKey(world, x, y, z));
    }

    /**
     * Disarms a triggered proximity bomb when it is used. Returns true if the bomb was disarmed.
     */
    static boolean tryDisarmOnUse(@Nonnull World world, int x, int y, int z) {
        BombData data = BOMBS.get(new BombKey(world, x, y, z));
        if (data == null) return false;
        // Only a bomb inside its fuse can be disarmed. ARMING and ARMED bombs are left as they
        // are, and the method returns false.
        if (data.state != State.TRIGGERED) return false;
        // Once the state is set, later tickStore passes reach the empty DISARMED branch, so the
        // pending detonation never runs.
        data.state = State.DISARMED;
        BlockType bt = DaBombBlockNuke.getBlockTypeAt(world, x, y, z);
        if (bt != null) {
            // The visual state is only set while a block is still found at the position.
            world.setBlockInteractionState(new Vector3i(x, y, z), bt, "disarmed");
        }
        return true;
    }

    /** Immediately trigger a proximity bomb at the given position. */
    static void triggerImmediate(@Nonnull World world, int x, int y, int z, @Nonnull HytaleLogger logger) {
        Store<EntityStore> store = world.getEntityStore().getStore();
        BombData data = BOMBS.get(new BombKey(world, x, y, z));
        // An unregistered position gets a new TRIGGERED entry if the block there resolves to a
        // tier; otherwise nothing happens.
        if (data == null) {
            // Not registered yet; derive the tier from the block currently at the position
            String blockId = DaBombBlockNuke.getBlockTypeAt(world, x, y, z) != null ? DaBombBlockNuke.getBlockTypeAt(world, x, y, z).getId() : null;
            DaBombBlockNuke.TierInfo tier = DaBombBlockNuke.getTierForBlockStatic(blockId);
            if (tier == null) return;
            data = new BombData("unknown", tier, System.currentTimeMillis());
            data.state = State.TRIGGERED;
            // The fuse ends now, so the next tickStore pass for this world explodes the bomb, with
            // no 500 ms delay.
            data.detonateAtMs = System.currentTimeMillis();
            playTriggerSound(store, x, y, z);
            BOMBS.put(new BombKey(world, x, y, z), data);
        } else {
            // A disarmed bomb ignores direct triggers. Any other state jumps straight to
            // TRIGGERED, skipping arming and the proximity check.
            if (data.state == State.DISARMED) return;
            data.state = State.TRIGGERED;
            data.detonateAtMs = System.currentTimeMillis();
            playTriggerSound(store, x, y, z);
        }
    }

    /** Tick - call from proximity tick system. Handles arm sequence, proximity, and detonation. */
    static void tickStore(@Nonnull Store<EntityStore> store, @Nonnull World world, @Nonnull HytaleLogger logger) {
        // One timestamp per pass keeps every bomb in this pass on the same clock.
        long now = System.currentTimeMillis();

        // Collect valid entities with a TransformComponent
        List<Ref<EntityStore>> candidateEntities = new ArrayList<>();
        // The entity list is built once and shared by every armed bomb's check in this pass.
        store.forEachChunk(Query.and(TransformComponent.getComponentType()), (chunk, buffer) -> {
            for (int i = 0; i < chunk.size(); i++) {
                Ref<EntityStore> ref = chunk.getReferenceTo(i);
                if (ref != null && ref.isValid()) candidateEntities.add(ref);
            }
        });

        Iterator<Map.Entry<BombKey, BombData>> iter = BOMBS.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BombKey, BombData> entry = iter.next();
            BombKey key = entry.getKey();
            BombData data = entry.getValue();
            // Entries of other worlds are left for their own world's tick.
            if (key.world() != world) continue;

            BlockType currentBlock = DaBombBlockNuke.getBlockTypeAt(world, key.x(), key.y(), key.z());
            // An entry is dropped when its block was broken or replaced, including by an
            // explosion, even if remove was never called.
            if (currentBlock == null || !isProximityBlock(currentBlock.getId())) {
                iter.remove();
                continue;
            }

            switch (data.state) {
                case ARMING -> {
                    // At most one beep plays per pass. Adding the interval to the scheduled time
                    // rather than to now keeps a one-second cadence when a pass runs late.
                    if (now >= data.nextBeepAtMs) {
                        int idx = SoundEvent.getAssetMap().getIndex("SFX_Torch_Build");
                        if (idx >= 0) {
                            SoundUtil.playSoundEvent3d(idx, SoundCategory.SFX, key.x() + 0.5, key.y() + 0.5, key.z() + 0.5, store);
                        }
                        data.nextBeepAtMs += ARM_BEEP_INTERVAL_MS;
                    }
                    // The arming state is applied again on every pass while arming.
                    world.setBlockInteractionState(new Vector3i(key.x(), key.y(), key.z()), currentBlock, "arming");
                    // This check comes after the beep, so the last beep and the switch to armed
                    // can happen in the same pass.
                    if (now >= data.armAtMs) {
                        data.state = State.ARMED;
                        world.setBlockInteractionState(new Vector3i(key.x(), key.y(), key.z()), currentBlock, "armed");
                    }
                }
                case ARMED -> {
                    if (shouldTrigger(world, key, data, candidateEntities, store)) {
                        data.state = State.TRIGGERED;
                        // A proximity trigger gives a 500 ms fuse, during which tryDisarmOnUse can
                        // still stop the bomb.
                        data.detonateAtMs = now + TRIGGER_TO_DETONATE_MS;
                        playTriggerSound(store, key.x(), key.y(), key.z());
                        world.setBlockInteractionState(new Vector3i(key.x(), key.y(), key.z()), currentBlock, "triggered");
                    }
                }
                case TRIGGERED -> {
                    if (now >= data.detonateAtMs) {
                        // runExplosion only schedules the nuke. The entry is removed at once so a
                        // later pass cannot schedule it twice.
                        runExplosion(world, key, data, logger);
                        iter.remove();
                    }
                }
                case DISARMED -> {
                    // Do nothing; the bomb stays disarmed until its block is removed.
                }
            }
        }
    }

    /**
     * Returns true for the first player or creature within range and in sight. Projectiles are
     * skipped first, even when they also carry a player or NPC component.
     */
    private static boolean shouldTrigger(@Nonnull World world, @Nonnull BombKey key, @Nonnull BombData data,
                                        @Nonnull List<Ref<EntityStore>> candidateEntities,
                                        @Nonnull Store<EntityStore> store) {
        double bx = key.x() + 0.5;
        double by = key.y() + 0.5;
        double bz = key.z() + 0.5;
        // The radius is measured from the block centre. An entity with its position at (x+0.5, y,
        // z+0.5) is 0.5 away and triggers the bomb; one two blocks to the side is 2 away and does
        // not.
        double triggerRadius = 1.0;
        double triggerRadiusSq = triggerRadius * triggerRadius;

        for (Ref<EntityStore> ref : candidateEntities) {
            if (store.getComponent(ref, ProjectileModule.get().getProjectileComponentType()) != null) continue;
            boolean isPlayer = store.getComponent(ref, PlayerInput.getComponentType()) != null;
            boolean isCreature = store.getComponent(ref, NPCMarkerComponent.getComponentType()) != null;
            if (!isPlayer && !isCreature) continue;

            TransformComponent tc = store.getComponent(ref, TransformComponent.getComponentType());
            if (tc == null) continue;
            Vector3d ep = tc.getPosition();
            if (ep == null) continue;

            double dx = ep.x - bx, dy = ep.y - by, dz = ep.z - bz;
            // Squared distances are compared, so no square root is needed.
            if (dx * dx + dy * dy + dz * dz > triggerRadiusSq) continue;

            // The sight line ends half a block above the entity's position.
            if (!hasLineOfSight(world, bx, by, bz, ep.x, ep.y + 0.5, ep.z)) continue;
            return true;
        }
        return false;
    }

    /** True if no blocking block lies on the line from bomb to entity. Air, unbreakable and proximity blocks do not block. */
    private static boolean hasLineOfSight(@Nonnull World world, double x1, double y1, double z1,
                                         double x2, double y2, double z2) {
        double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 0.001) return true;
        double step = 0.4;
        // The line is sampled at most 0.4 blocks apart. A distance of 1.0 gives ceil(2.5) = 3
        // steps, so only t = 1/3 and t = 2/3 are checked.
        int steps = Math.max(1, (int) Math.ceil(dist / step));
        // The endpoints are not sampled. A sample that lands in the bomb's own block passes the
        // proximity-block check below.
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            int sx = (int) Math.floor(x1 + dx * t);
            int sy = (int) Math.floor(y1 + dy * t);
            int sz = (int) Math.floor(z1 + dz * t);
            BlockType bt = DaBombBlockNuke.getBlockTypeAt(world, sx, sy, sz);
            // A null block type counts as clear.
            if (bt == null) continue;
            if (DaBombBlockNuke.isAirOrUnbreakable(bt)) continue;
            if (isProximityBlock(bt.getId())) continue;
            return false;
        }
        return true;
    }

    /**
     * The task is passed through the scheduled executor and then into world.execute, so the nuke
     * runs through the world's own queue rather than inside the tick loop. Failures while queuing
     * are swallowed.
     */
    private static void runExplosion(@Nonnull World world, @Nonnull BombKey key, @Nonnull BombData data,
                                    @Nonnull HytaleLogger logger) {
        HytaleServer.SCHEDULED_EXECUTOR.execute(() -> {
            try {
                world.execute(() -> {
                    DaBombBlockNuke.runBlockNukeNextTick(world, key.x(), key.y(), key.z(),
                            data.tier.radius(), data.tier.oreMin(), data.tier.oreMax(),
                            data.tier.entityDamageRadius(), data.tier.entityDamage(), logger);
                });
            } catch (Exception ignored) {}
        });
    }

    private static String stripNamespace(String blockTypeId) {
        // Keeps the text after the first colon. For example, "mod:Block_X" gives "Block_X", and an
        // id without a colon is returned unchanged.
        int idx = blockTypeId.indexOf(':');
        return idx >= 0 ? blockTypeId.substring(idx + 1) : blockTypeId;
    }

    private static String normalizeProximityId(String blockTypeId) {
        String bare = stripNamespace(blockTypeId);
        if (bare.startsWith("*")) bare = bare.substring(1);
        int stateDef = bare.indexOf("_State_Definitions_");
        // The test is > 0 rather than >= 0, so an id that starts with the marker is kept whole.
        if (stateDef > 0) bare = bare.substring(0, stateDef);
        return bare;
    }

    private static void playTriggerSound(@Nonnull Store<EntityStore> store, int x, int y, int z) {
        // If the trigger sound asset is missing, the arming beep plays instead; if neither is
        // registered, nothing plays. The sound is placed at the block centre.
        int idx = SoundEvent.getAssetMap().getIndex("SFX_DaBomb_Proximity_Trigger");
        if (idx < 0) {
            idx = SoundEvent.getAssetMap().getIndex("SFX_Torch_Build");
        }
        if (idx >= 0) {
            SoundUtil.playSoundEvent3d(idx, SoundCategory.SFX, x + 0.5, y + 0.5, z + 0.5, store);
        }
    }
}
