/*
 * Carries out one bomb explosion centred on a block and any chain explosions it sets off. A run
 * plays a sound, damages nearby entities, and schedules a delayed run for each bomb block inside
 * its sphere. It then records ore and log types and gathers the trees touching the blast, all
 * before anything is cleared. After that it sets the sphere and those trees to empty and spawns
 * one pass of item drops at the centre. Every run in a chain shares one set of bomb positions so
 * each bomb fires once, and a thread-local flag marks when a run is changing blocks.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3f;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * One-tick block nuke: sets blocks to air only, then one drop pass. Uses WorldChunk.setBlock()
 * to set blocks explicitly in this tick.
 */
public final class DaBombBlockNuke {

    /** Default sphere radius. Tier-specific radius used when exploding. */
    public static final int DEFAULT_EXPLOSION_RADIUS = 4;

    /** Max blocks per collapsed tree (safety cap). */
    private static final int MAX_TREE_COLLAPSE_BLOCKS = 512;
    /** Log drop range per log type hit: 10–30. */
    private static final int LOG_DROP_MIN = 10;
    /**
     * Inclusive upper bound: the range is computed as max - min + 1 = 21, so the count is 10 +
     * nextInt(21), which gives 10 to 30.
     */
    private static final int LOG_DROP_MAX = 30;

    /** Charcoal drop per explosion when we had logs: 10–20. */
    private static final int CHARCOAL_DROP_MIN = 10;
    /**
     * Also inclusive: 11 possible values, so the charcoal count runs from 10 to 20.
     */
    private static final int CHARCOAL_DROP_MAX = 20;
    /**
     * Item ID of the single charcoal stack spawned when at least one log type was hit.
     */
    private static final String CHARCOAL_ITEM_ID = "Ingredient_Charcoal";
    /**
     * radius is the block-clearing sphere radius, oreMin and oreMax bound the inclusive count per
     * ore type, and entityDamageRadius is a Euclidean distance from the block centre within which
     * each entity takes the full entityDamage.
     */
    record TierInfo(int radius, int oreMin, int oreMax, int entityDamageRadius, float entityDamage) {}

    /** Delay between chain explosions (ms) so they feel like a chain reaction. */
    private static final long CHAIN_STAGGER_MS = 100L;

    /** Block IDs that trigger chain explosions (TNT blocks and Weapon_DaBomb_Bomb*). */
    private static final Set<String> TNT_BLOCK_IDS = Set.of(
            "Block_DaBomb_TNT_Copper", "Weapon_DaBomb_Bomb_Copper",
            "Block_DaBomb_TNT_Iron", "Weapon_DaBomb_Bomb_Iron",
            "Block_DaBomb_TNT_Thorium", "Weapon_DaBomb_Bomb_Thorium",
            "Block_DaBomb_TNT_Cobalt", "Weapon_DaBomb_Bomb_Cobalt",
            "Block_DaBomb_TNT_Adamantite", "Weapon_DaBomb_Bomb_Adamantite",
            "Block_DaBomb_Proximity_Copper", "Block_DaBomb_Proximity_Iron",
            "Block_DaBomb_Proximity_Thorium", "Block_DaBomb_Proximity_Cobalt",
            "Block_DaBomb_Proximity_Adamantite");

    /**
     * Besides its own tier, COPPER supplies the ore and damage values for the short overload,
     * which still uses DEFAULT_EXPLOSION_RADIUS 4 rather than COPPER's radius of 2.
     */
    private static final TierInfo COPPER = new TierInfo(2, 1, 3, 2, 20f);
    private static final TierInfo IRON = new TierInfo(3, 1, 3, 3, 32f);
    private static final TierInfo THORIUM = new TierInfo(4, 1, 3, 4, 44f);
    /**
     * Same blast radius as THORIUM; COBALT differs only by more ore per type (2 to 4) and higher
     * entity damage.
     */
    private static final TierInfo COBALT = new TierInfo(4, 2, 4, 4, 60f);
    private static final TierInfo ADAMANTITE = new TierInfo(5, 2, 4, 5, 80f);

    /**
     * Value equality of the record lets hash sets merge the same position found by different
     * passes or chain runs.
     */
    private record BlockPos(int x, int y, int z) {}

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DaBombBlockNuke() {}

    /** Thread-local: true while a nuke is setting blocks. */
    private static final ThreadLocal<Boolean> NUKE_IN_PROGRESS = ThreadLocal.withInitial(() -> false);

    /**
     * Reads only the calling thread's flag, which is true from the moment a run starts until its
     * finally block resets it.
     */
    public static boolean isNukeInProgress() {
        return Boolean.TRUE.equals(NUKE_IN_PROGRESS.get());
    }

    /**
     * Starts a single run with the default radius and copper ore and damage values.
     */
    public static void runBlockNukeNextTick(@Nonnull World world, int centerX, int centerY, int centerZ,
                                            @Nonnull HytaleLogger logger) {
        runBlockNukeNextTick(world, centerX, centerY, centerZ,
                DEFAULT_EXPLOSION_RADIUS, COPPER.oreMin(), COPPER.oreMax(), COPPER.entityDamageRadius(), COPPER.entityDamage(), logger);
    }

    /**
     * Starts a new chain. The set created here is the one every chained run adds to, so a bomb
     * reached by several overlapping spheres is ignited only once.
     */
    public static void runBlockNukeNextTick(@Nonnull World world, int centerX, int centerY, int centerZ,
                                            int explosionRadius, int oreMin, int oreMax,
                                            int entityDamageRadius, float entityDamage,
                                            @Nonnull HytaleLogger logger) {
        Set<BlockPos> exploded = new HashSet<>();
        exploded.add(new BlockPos(centerX, centerY, centerZ));
        // The internal method adds the centre again; the set simply ignores the duplicate.
        runBlockNukeNextTickInternal(world, centerX, centerY, centerZ, explosionRadius, oreMin, oreMax,
                entityDamageRadius, entityDamage, logger, exploded);
    }

    /**
     * Internal: run nuke and chain-ignite nearby TNT blocks (staggered by CHAIN_STAGGER_MS).
     */
    private static void runBlockNukeNextTickInternal(@Nonnull World world, int centerX, int centerY, int centerZ,
                                                     int explosionRadius, int oreMin, int oreMax,
                                                     int entityDamageRadius, float entityDamage,
                                                     @Nonnull HytaleLogger logger,
                                                     @Nonnull Set<BlockPos> explodedTNT) {
        // Recording the centre stops later chained runs from igniting this position again or
        // clearing it in their own sphere pass.
        explodedTNT.add(new BlockPos(centerX, centerY, centerZ));
        // The flag is raised before any world change and reset to false in the finally block, even
        // when a step throws.
        NUKE_IN_PROGRESS.set(true);
        try {
            Store<EntityStore> store = world.getEntityStore().getStore();

            // Play explosion SFX at the center
            int soundIndex = SoundEvent.getAssetMap().getIndex("SFX_Goblin_Lobber_Bomb_Death");
            // A negative index is treated as no sound found, and the sound is skipped without
            // failing the run.
            if (soundIndex >= 0) {
                SoundUtil.playSoundEvent3d(soundIndex, SoundCategory.SFX, centerX + 0.5, centerY + 0.5, centerZ + 0.5, store);
            }

            // A zero or negative radius or damage skips the whole entity pass.
            if (entityDamageRadius > 0 && entityDamage > 0f) {
                // Adding 0.5 measures distances from the middle of the centre block rather than
                // from its corner.
                double ex = centerX + 0.5;
                double ey = centerY + 0.5;
                double ez = centerZ + 0.5;
                // Squared distances are compared so no square root is needed. For example, with
                // radius 3 the limit is 9: an offset of (2,2,1) gives 9 and is hit, while (3,1,0)
                // gives 10 and is missed.
                double damageRadiusSq = (double) entityDamageRadius * entityDamageRadius;
                Damage.Source envSource = new Damage.EnvironmentSource("explosion");
                // Visits every entity chunk whose entities have a TransformComponent; damage is
                // applied through the command buffer handed to each callback.
                store.forEachChunk(
                        Query.and(TransformComponent.getComponentType()),
                        (ArchetypeChunk<EntityStore> archetypeChunk, CommandBuffer<EntityStore> buffer) -> {
                            for (int i = 0; i < archetypeChunk.size(); i++) {
                                Ref<EntityStore> ref = archetypeChunk.getReferenceTo(i);
                                // Stale or missing references are skipped rather than aborting the
                                // scan.
                                if (ref == null || !ref.isValid()) continue;
                                TransformComponent transform = store.getComponent(ref,
                                        TransformComponent.getComponentType());
                                if (transform == null) continue;
                                Vector3d entityPos = transform.getPosition();
                                double offX = entityPos.x - ex;
                                double offY = entityPos.y - ey;
                                double offZ = entityPos.z - ez;
                                if (offX * offX + offY * offY + offZ * offZ <= damageRadiusSq) {
                                    // There is no falloff with distance: every entity within the
                                    // radius takes the same amount.
                                    Damage damage = new Damage(envSource, DamageCause.COMMAND, entityDamage);
                                    DamageSystems.executeDamage(ref, buffer, damage);
                                }
                            }
                        });
            }

            int radiusSq = explosionRadius * explosionRadius;
            // Chain-linked TNT: ignite blocks before breaking them, staggered by CHAIN_STAGGER_MS
            for (int dx = -explosionRadius; dx <= explosionRadius; dx++) {
                // Scans the bounding cube and keeps only offsets inside the sphere. With radius 2
                // that leaves 33 positions: (2,0,0) scores 4 and is kept, (1,1,1) scores 3 and is
                // kept, and (2,1,0) scores 5 and is dropped.
                for (int dy = -explosionRadius; dy <= explosionRadius; dy++) {
                    for (int dz = -explosionRadius; dz <= explosionRadius; dz++) {
                        if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
                        int tx = centerX + dx, ty = centerY + dy, tz = centerZ + dz;
                        BlockPos tntPos = new BlockPos(tx, ty, tz);
                        // Skips bombs that have already fired or are already scheduled in this
                        // chain.
                        if (explodedTNT.contains(tntPos)) continue;
                        BlockType blockType = getBlockTypeAt(world, tx, ty, tz);
                        if (blockType == null || !isTNTBlock(blockType)) continue;
                        TierInfo tier = getTierForBlock(blockType.getId());
                        // A block that looks like a bomb but has no tier is never ignited, and the
                        // clearing pass keeps it too, so it stays in place.
                        if (tier == null) continue;
                        // The position is added before scheduling so that overlapping spheres,
                        // here or in other chain runs, cannot schedule the same bomb twice.
                        explodedTNT.add(tntPos);
                        // Every bomb found in this run gets the same 100 ms delay, so they fire
                        // together, and bombs they reach fire another 100 ms later. The delayed
                        // task does no block work itself: it hands the run to world.execute.
                        HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
                            try {
                                world.execute(() -> {
                                    try {
                                        // The chained run uses that bomb's own tier radius, ore
                                        // counts and damage, and the shared set.
                                        runBlockNukeNextTickInternal(world, tx, ty, tz,
                                                tier.radius(), tier.oreMin(), tier.oreMax(),
                                                tier.entityDamageRadius(), tier.entityDamage(),
                                                logger, explodedTNT);
                                    } catch (Exception runError) {
                                        logger.at(Level.SEVERE).withCause(runError)
                                                .log("DaBomb chain explosion at [%d,%d,%d] failed: %s",
                                                        tx, ty, tz, runError.getMessage());
                                    }
                                });
                            } catch (Exception scheduleError) {
                                // Catches failures from handing the work to world.execute, which
                                // are separate from failures inside the run.
                                logger.at(Level.SEVERE).withCause(scheduleError)
                                        .log("DaBomb chain schedule failed: %s", scheduleError.getMessage());
                            }
                        }, CHAIN_STAGGER_MS, TimeUnit.MILLISECONDS);
                    }
                }
            }

            // Gather distinct ore drop types in the sphere first (one check per position)
            Set<String> oreTypesHit = new HashSet<>();
            // This pass must come before clearing, because after clearing the blocks no longer
            // read as ore.
            for (int dx = -explosionRadius; dx <= explosionRadius; dx++) {
                for (int dy = -explosionRadius; dy <= explosionRadius; dy++) {
                    for (int dz = -explosionRadius; dz <= explosionRadius; dz++) {
                        if (dx * dx + dy * dy + dz * dz > radiusSq) continue;

                        int x = centerX + dx, y = centerY + dy, z = centerZ + dz;
                        BlockType blockType = getBlockTypeAt(world, x, y, z);
                        if (blockType == null || isAirOrUnbreakable(blockType)) continue;
                        String oreItemId = getOreDropItemId(blockType);
                        // Being a set, it keeps one entry per ore type, so ten copper ore blocks
                        // still give a single copper stack.
                        if (oreItemId != null) oreTypesHit.add(oreItemId);
                    }
                }
            }

            // Collapse trees: find all connected tree parts in the blast and record the log types hit
            Set<BlockPos> treeBlocksToCollapse = new HashSet<>();
            Set<String> logItemIdsHit = new HashSet<>();
            // Also runs before clearing, since each trunk must still read as a trunk to start a
            // tree search.
            for (int dx = -explosionRadius; dx <= explosionRadius; dx++) {
                for (int dy = -explosionRadius; dy <= explosionRadius; dy++) {
                    for (int dz = -explosionRadius; dz <= explosionRadius; dz++) {
                        if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
                        int x = centerX + dx, y = centerY + dy, z = centerZ + dz;
                        BlockType blockType = getBlockTypeAt(world, x, y, z);
                        if (blockType == null || !isTreeTrunkOrLog(blockType)) continue;
                        String logItemId = getLogDropItemId(blockType);
                        if (logItemId != null) logItemIdsHit.add(logItemId);
                        // Each trunk or log in the sphere starts its own search, and the results
                        // are merged. Each search is capped at MAX_TREE_COLLAPSE_BLOCKS, but the
                        // merged set can grow larger when several trunks are hit.
                        treeBlocksToCollapse.addAll(findConnectedTree(world, x, y, z, MAX_TREE_COLLAPSE_BLOCKS));
                    }
                }
            }

            // Set all blocks to air in one pass (by calling setBlock directly aka explicit set)
            int blocksNuked = 0;
            // Clearing pass. Everything that must be read from the world was gathered above,
            // before any block changes.
            for (int dx = -explosionRadius; dx <= explosionRadius; dx++) {
                for (int dy = -explosionRadius; dy <= explosionRadius; dy++) {
                    for (int dz = -explosionRadius; dz <= explosionRadius; dz++) {
                        if (dx * dx + dy * dy + dz * dz > radiusSq) continue;

                        int x = centerX + dx, y = centerY + dy, z = centerZ + dz;
                        BlockPos pos = new BlockPos(x, y, z);
                        boolean isOurCenter = (x == centerX && y == centerY && z == centerZ);
                        // Bombs already in the chain set, including those just scheduled, are left
                        // standing so they can explode themselves. Only this run's own centre is
                        // removed.
                        if (!isOurCenter && explodedTNT.contains(pos)) continue;
                        // Positions in unloaded chunks are skipped rather than loading the chunk.
                        WorldChunk chunk = world.getChunkIfLoaded(ChunkUtil.indexChunkFromBlock(x, z));
                        if (chunk == null) continue;

                        BlockType blockType = getBlockTypeAt(world, x, y, z);
                        if (blockType == null || isAirOrUnbreakable(blockType)) continue;
                        // Keeps every other bomb block, including ones without a tier that were
                        // never scheduled.
                        if (!isOurCenter && isTNTBlock(blockType)) continue;

                        try {
                            // A position is counted and its neighbours updated only when setBlock
                            // reports that the block changed.
                            if (chunk.setBlock(x, y, z, BlockType.EMPTY)) {
                                blocksNuked++;
                                // Updates the block and its six face neighbours so nearby blocks
                                // react to the gap.
                                performBlockUpdateAt(world, x, y, z, logger);
                            }
                        } catch (Exception e) {
                            logger.at(Level.WARNING).log("DaBomb bomb: failed to set block at [%d, %d, %d]: %s",
                                    x, y, z, e.getMessage());
                        }
                    }
                }
            }

            // Tree positions can lie outside the sphere, so each one is checked again for a loaded
            // chunk and a breakable block before being cleared.
            for (BlockPos pos : treeBlocksToCollapse) {
                WorldChunk chunk = world.getChunkIfLoaded(ChunkUtil.indexChunkFromBlock(pos.x(), pos.z()));
                if (chunk == null) continue;
                BlockType blockType = getBlockTypeAt(world, pos.x(), pos.y(), pos.z());
                // Re-reading the block here skips positions whose type now counts as air or
                // unbreakable.
                if (blockType == null || isAirOrUnbreakable(blockType)) continue;
                try {
                    if (chunk.setBlock(pos.x(), pos.y(), pos.z(), BlockType.EMPTY)) {
                        blocksNuked++;
                        performBlockUpdateAt(world, pos.x(), pos.y(), pos.z(), logger);
                    }
                } catch (Exception e) {
                    logger.at(Level.WARNING).log("DaBomb bomb: failed to collapse tree block at [%d, %d, %d]: %s",
                            pos.x(), pos.y(), pos.z(), e.getMessage());
                }
            }

            // One drop pass: spawn one stack per ore type in range (by count X-Y), then fixed log drops
            double cx = centerX + 0.5, cy = centerY + 0.5, cz = centerZ + 0.5;
            // All drops share a zero rotation and no launch velocity.
            Vector3f rot = new Vector3f(0f, 0f, 0f);
            int oresSpawned = 0;
            int dropIndex = 0;
            // Inclusive count range. For COBALT (2 to 4) it is 3, so nextInt(3) gives 0 to 2 and
            // the count is 2 to 4. If oreMax is below oreMin, the range clamps to 0 and the count
            // is simply oreMin.
            int oreRange = Math.max(0, oreMax - oreMin + 1);
            for (String oreItemId : oreTypesHit) {
                int count = oreRange == 0 ? oreMin : oreMin + ThreadLocalRandom.current().nextInt(oreRange);
                try {
                    // dropIndex spreads stacks on a 3 by 3 grid with 0.2 spacing around the
                    // centre. Index 0 lands at (-0.2, -0.2), index 4 at (0, 0), and index 9 wraps
                    // back to index 0's spot.
                    double ox = ((dropIndex % 3) - 1) * 0.2;
                    double oz = ((dropIndex / 3 % 3) - 1) * 0.2;
                    Vector3d pos = new Vector3d(cx + ox, cy, cz + oz);
                    ItemStack stack = new ItemStack(oreItemId, count);
                    Holder<EntityStore> holder = ItemComponent.generateItemDrop(store, stack, pos, rot, 0f, 0f, 0f);
                    if (holder != null) {
                        store.addEntity(holder, AddReason.SPAWN);
                        // Only stacks actually added to the store are counted in the log totals.
                        oresSpawned += count;
                    }
                    // The index advances even when no holder was produced, but not when an
                    // exception is thrown first.
                    dropIndex++;
                } catch (Exception ex) {
                    logger.at(Level.WARNING).log("DaBomb bomb: failed to spawn ore drop %s x%d: %s", oreItemId, count, ex.getMessage());
                }
            }
            // 21 possible values, so each log stack holds 10 to 30.
            int logDropRange = Math.max(0, LOG_DROP_MAX - LOG_DROP_MIN + 1);
            int logsSpawned = 0;
            // One stack per distinct log ID hit inside the sphere. Logs reached only by the tree
            // search outside the sphere add no log types.
            for (String logItemId : logItemIdsHit) {
                int count = logDropRange == 0 ? LOG_DROP_MIN : LOG_DROP_MIN + ThreadLocalRandom.current().nextInt(logDropRange);
                try {
                    // The grid continues from where the ore loop left dropIndex, so log stacks sit
                    // beside the ore stacks.
                    double ox = ((dropIndex % 3) - 1) * 0.2;
                    double oz = ((dropIndex / 3 % 3) - 1) * 0.2;
                    Vector3d pos = new Vector3d(cx + ox, cy, cz + oz);
                    ItemStack stack = new ItemStack(logItemId, count);
                    Holder<EntityStore> holder = ItemComponent.generateItemDrop(store, stack, pos, rot, 0f, 0f, 0f);
                    if (holder != null) {
                        store.addEntity(holder, AddReason.SPAWN);
                        logsSpawned += count;
                    }
                    dropIndex++;
                } catch (Exception ex) {
                    logger.at(Level.WARNING).log("DaBomb bomb: failed to spawn log drop %s x%d: %s", logItemId, count, ex.getMessage());
                }
            }
            // When we had any logs, also drop charcoal (10–20)
            int charcoalSpawned = 0;
            // Charcoal drops once per explosion, however many log types were hit.
            if (!logItemIdsHit.isEmpty()) {
                int charcoalRange = Math.max(0, CHARCOAL_DROP_MAX - CHARCOAL_DROP_MIN + 1);
                int charcoalCount = charcoalRange == 0 ? CHARCOAL_DROP_MIN : CHARCOAL_DROP_MIN + ThreadLocalRandom.current().nextInt(charcoalRange);
                try {
                    double ox = ((dropIndex % 3) - 1) * 0.2;
                    double oz = ((dropIndex / 3 % 3) - 1) * 0.2;
                    Vector3d pos = new Vector3d(cx + ox, cy, cz + oz);
                    ItemStack stack = new ItemStack(CHARCOAL_ITEM_ID, charcoalCount);
                    Holder<EntityStore> holder = ItemComponent.generateItemDrop(store, stack, pos, rot, 0f, 0f, 0f);
                    if (holder != null) {
                        store.addEntity(holder, AddReason.SPAWN);
                        charcoalSpawned = charcoalCount;
                    }
                } catch (Exception ex) {
                    logger.at(Level.WARNING).log("DaBomb bomb: failed to spawn charcoal x%d: %s", charcoalCount, ex.getMessage());
                }
            }

            // Nothing is logged when the run changed no blocks.
            if (blocksNuked > 0) {
                logger.at(Level.INFO).log("DaBomb bomb nuked %d blocks (ores: %d, logs: %d, charcoal: %d) at [%d, %d, %d]",
                        blocksNuked, oresSpawned, logsSpawned, charcoalSpawned, centerX, centerY, centerZ);
            }
        } catch (Exception e) {
            // An exception that reaches here stops the rest of this run, but chained runs it has
            // already scheduled still fire.
            logger.at(Level.SEVERE).log("DaBomb bomb deferred block nuke failed: %s", e.getMessage());
        } finally {
            NUKE_IN_PROGRESS.set(false);
        }
    }

    /**
     * True if this block is a DaBomb bomb block (TNT or Weapon_DaBomb_Bomb*).
     */
    public static boolean isTNTBlockStatic(@Nullable BlockType blockType) {
        // Public wrapper around the private check.
        return isTNTBlock(blockType);
    }

    private static boolean isTNTBlock(@Nullable BlockType blockType) {
        if (blockType == null) return false;
        String id = blockType.getId();
        if (id == null || id.isEmpty()) return false;
        // Strips everything up to the first colon before matching.
        String bareId = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        // Matches either an exact listed ID or any ID that contains one, so suffixed variants of a
        // bomb block still count as bombs.
        return TNT_BLOCK_IDS.contains(bareId) || TNT_BLOCK_IDS.stream().anyMatch(bareId::contains);
    }

    /**
     * Returns tier info for a block ID.
     */
    @Nullable
    public static TierInfo getTierForBlockStatic(@Nullable String blockId) {
        // Public wrapper around the private tier lookup.
        return getTierForBlock(blockId);
    }

    /**
     * Resolves the tier for a bomb block ID: exact match on the normalized ID first, then by substring.
     */
    @Nullable
    private static TierInfo getTierForBlock(@Nullable String blockId) {
        if (blockId == null || blockId.isEmpty()) return null;
        // Example: "hytale:*Block_DaBomb_TNT_Iron_State_Definitions_fireproof" normalises to
        // "Block_DaBomb_TNT_Iron", which then matches IRON exactly.
        String bareId = normalizeBombId(blockId);
        TierInfo exact = switch (bareId) {
            case "Block_DaBomb_TNT_Copper", "Weapon_DaBomb_Bomb_Copper" -> COPPER;
            case "Block_DaBomb_TNT_Iron", "Weapon_DaBomb_Bomb_Iron" -> IRON;
            case "Block_DaBomb_TNT_Thorium", "Weapon_DaBomb_Bomb_Thorium" -> THORIUM;
            case "Block_DaBomb_TNT_Cobalt", "Weapon_DaBomb_Bomb_Cobalt" -> COBALT;
            case "Block_DaBomb_TNT_Adamantite", "Weapon_DaBomb_Bomb_Adamantite" -> ADAMANTITE;
            case "Block_DaBomb_Proximity_Copper" -> COPPER;
            case "Block_DaBomb_Proximity_Iron" -> IRON;
            case "Block_DaBomb_Proximity_Thorium" -> THORIUM;
            case "Block_DaBomb_Proximity_Cobalt" -> COBALT;
            case "Block_DaBomb_Proximity_Adamantite" -> ADAMANTITE;
            default -> null;
        };
        if (exact != null) return exact;
        // Fallback: match by substring so state variants (e.g. ..._State_Definitions_fireproof) still get tier
        if (bareId.contains("DaBomb_TNT_Copper") || bareId.contains("DaBomb_Bomb_Copper") || bareId.contains("DaBomb_Proximity_Copper")) return COPPER;
        if (bareId.contains("DaBomb_TNT_Iron") || bareId.contains("DaBomb_Bomb_Iron") || bareId.contains("DaBomb_Proximity_Iron")) return IRON;
        if (bareId.contains("DaBomb_TNT_Thorium") || bareId.contains("DaBomb_Bomb_Thorium") || bareId.contains("DaBomb_Proximity_Thorium")) return THORIUM;
        if (bareId.contains("DaBomb_TNT_Cobalt") || bareId.contains("DaBomb_Bomb_Cobalt") || bareId.contains("DaBomb_Proximity_Cobalt")) return COBALT;
        if (bareId.contains("DaBomb_TNT_Adamantite") || bareId.contains("DaBomb_Bomb_Adamantite") || bareId.contains("DaBomb_Proximity_Adamantite")) return ADAMANTITE;
        return null;
    }

    /**
     * Strip namespace, leading *, and state-definition suffix so IDs like
     * DaBomb_TNT_Iron_State_Definitions_fireproof match tier detection.
     */
    private static String normalizeBombId(String id) {
        // Removes only the text up to the first colon.
        String bareId = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        if (bareId.startsWith("*")) bareId = bareId.substring(1);
        int stateDef = bareId.indexOf("_State_Definitions_");
        // Requiring an index above 0 leaves an ID that begins with the marker unchanged.
        if (stateDef > 0) bareId = bareId.substring(0, stateDef);
        return bareId;
    }

    /**
     * Returns the ore item ID for a given ore block (e.g. Ore_Copper_Stone → Ore_Copper).
     * Used for drops so each ore type hit drops raw ore, not the block itself.
     */
    @Nullable
    private static String getOreDropItemId(@Nonnull BlockType blockType) {
        String id = blockType.getId();
        if (id == null || id.isEmpty()) return null;
        // Strip namespace if present (e.g. "hytale:Ore_Copper" → "Ore_Copper")
        int colon = id.indexOf(':');
        // A colon as the last character leaves the ID untouched, since nothing would follow it.
        if (colon >= 0 && colon < id.length() - 1) {
            id = id.substring(colon + 1);
        }
        if (!id.startsWith("Ore_")) return null;
        // Looks for the underscore after the ore name, starting just past "Ore_". For
        // "Ore_Copper_Stone" it finds index 10 and returns "Ore_Copper"; for "Ore_Copper" it finds
        // none and returns null, so that block gives no ore drop.
        int secondUnderscore = id.indexOf('_', 4);
        if (secondUnderscore < 0) return null;
        return id.substring(0, secondUnderscore);
    }

    /**
     * Returns the log item ID for a trunk/log block (e.g. Plant_Trunk_Redwood_B → Plant_Trunk_Redwood_B).
     * Used for tree-collapse drops: one log stack per log type hit.
     */
    @Nullable
    private static String getLogDropItemId(@Nonnull BlockType blockType) {
        String id = blockType.getId();
        if (id == null || id.isEmpty()) return null;
        int colon = id.indexOf(':');
        if (colon >= 0 && colon < id.length() - 1) {
            id = id.substring(colon + 1);
        }
        // The prefix check ignores case, but the returned ID keeps the original case minus any
        // namespace.
        String lower = id.toLowerCase();
        if (!lower.startsWith("plant_trunk_") && !lower.startsWith("trunk_") && !lower.startsWith("log_")
                && !lower.startsWith("wood_") && !lower.startsWith("stem_")) return null;
        return id;
    }

    /**
     * Any exception from the world lookup becomes null, and every caller treats null as a position
     * to skip.
     */
    @Nullable
    public static BlockType getBlockTypeAt(@Nonnull World world, int x, int y, int z) {
        try {
            return world.getBlockType(x, y, z);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Updates the block and its six face neighbours in a fixed order. An exception stops the
     * remaining updates for this block and is logged only at FINE.
     */
    private static void performBlockUpdateAt(@Nonnull World world, int x, int y, int z, @Nonnull HytaleLogger logger) {
        try {
            world.performBlockUpdate(x, y, z);
            world.performBlockUpdate(x - 1, y, z);
            world.performBlockUpdate(x + 1, y, z);
            world.performBlockUpdate(x, y - 1, z);
            world.performBlockUpdate(x, y + 1, z);
            world.performBlockUpdate(x, y, z - 1);
            world.performBlockUpdate(x, y, z + 1);
        } catch (Exception e) {
            logger.at(Level.FINE).log("DaBomb: performBlockUpdate at [%d,%d,%d]: %s", x, y, z, e.getMessage());
        }
    }

    /**
     * Null types and null or empty IDs are treated as not breakable, so callers skip them.
     */
    public static boolean isAirOrUnbreakable(@Nonnull BlockType blockType) {
        if (blockType == null) return true;
        if (blockType.getMaterial() != null && blockType.getMaterial().name().equalsIgnoreCase("Empty")) return true;
        String id = blockType.getId();
        if (id == null || id.isEmpty()) return true;
        int colon = id.indexOf(':');
        if (colon >= 0 && colon < id.length() - 1) {
            id = id.substring(colon + 1);
        }
        String lower = id.toLowerCase();
        // These are substring checks on the lowercased ID without its namespace, not exact names.
        return lower.contains("air") || lower.contains("bedrock") || lower.contains("void");
    }

    /**
     * True if this block is a tree trunk or log (by ID prefix).
     */
    public static boolean isTreeTrunkOrLog(@Nonnull BlockType blockType) {
        // Air and unbreakable blocks are ruled out before the prefix check.
        if (blockType == null || isAirOrUnbreakable(blockType)) return false;
        String id = blockType.getId();
        if (id == null || id.isEmpty()) return false;
        int colon = id.indexOf(':');
        if (colon >= 0 && colon < id.length() - 1) {
            id = id.substring(colon + 1);
        }
        String lower = id.toLowerCase();
        return lower.startsWith("plant_trunk_") || lower.startsWith("log_") || lower.startsWith("trunk_")
                || lower.startsWith("wood_") || lower.startsWith("stem_");
    }

    /**
     * True if this block is part of a tree (log, trunk, or leaves). Used for BFS to find full tree to collapse.
     * Checks material for leaf-like names and ID for leaf/foliage keywords.
     */
    public static boolean isTreePart(@Nonnull BlockType blockType) {
        // The material name is checked first, so any block whose material mentions leaf, foliage,
        // vegetation or canopy counts, whatever its ID.
        if (blockType == null || isAirOrUnbreakable(blockType)) return false;
        if (blockType.getMaterial() != null) {
            String mat = blockType.getMaterial().name();
            if (mat != null) {
                String matLower = mat.toLowerCase();
                if (matLower.contains("leaf") || matLower.contains("foliage") || matLower.contains("vegetation") || matLower.contains("canopy"))
                    return true;
            }
        }
        String id = blockType.getId();
        if (id == null || id.isEmpty()) return false;
        int colon = id.indexOf(':');
        if (colon >= 0 && colon < id.length() - 1) id = id.substring(colon + 1);
        String lower = id.toLowerCase();
        // Trunk and log prefixes match isTreeTrunkOrLog, so every block that can start a search is
        // also a tree part.
        if (lower.startsWith("plant_trunk_") || lower.startsWith("log_") || lower.startsWith("trunk_") || lower.startsWith("wood_") || lower.startsWith("stem_")) return true;
        if (lower.startsWith("branch") || lower.contains("_branch") || lower.startsWith("bough")) return true;
        if (lower.startsWith("plant_leaves_") || lower.startsWith("plant_leaf_") || lower.equals("plant_leaves") || lower.equals("plant_leaf")) return true;
        // Broad substring checks, so any ID that contains these words is pulled into a collapse.
        if (lower.contains("leaf") || lower.contains("leaves") || lower.contains("foliage") || lower.contains("vegetation")
                || lower.contains("needles") || lower.contains("canopy") || lower.contains("greenery")) return true;
        return false;
    }

    /**
     * BFS from (startX,startY,startZ) over tree-part blocks. Returns at most maxBlocks.
     */
    @Nonnull
    private static Set<BlockPos> findConnectedTree(@Nonnull World world, int startX, int startY, int startZ, int maxBlocks) {
        // Breadth-first search from a trunk block through touching tree parts, returning the
        // positions visited.
        Set<BlockPos> out = new HashSet<>();
        BlockType seedType = getBlockTypeAt(world, startX, startY, startZ);
        // A start block that is not a trunk or log returns an empty set, so leaves alone never
        // start a collapse.
        if (seedType == null || !isTreeTrunkOrLog(seedType)) return out;

        Queue<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        queue.add(new BlockPos(startX, startY, startZ));
        seen.add(new BlockPos(startX, startY, startZ));

        // Each poll adds one position to the result, and the search stops at maxBlocks, dropping
        // whatever is still queued.
        while (!queue.isEmpty() && out.size() < maxBlocks) {
            BlockPos cur = queue.poll();
            out.add(cur);
            for (int ddx = -1; ddx <= 1; ddx++) {
                for (int ddy = -1; ddy <= 1; ddy++) {
                    for (int ddz = -1; ddz <= 1; ddz++) {
                        // All 26 neighbours are checked, including diagonals, so leaves that touch
                        // only at an edge or corner are still reached.
                        if (ddx == 0 && ddy == 0 && ddz == 0) continue;
                        int nx = cur.x() + ddx, ny = cur.y() + ddy, nz = cur.z() + ddz;
                        BlockPos next = new BlockPos(nx, ny, nz);
                        // The seen set makes sure each position is queued at most once.
                        if (seen.contains(next)) continue;

                        BlockType nt = getBlockTypeAt(world, nx, ny, nz);
                        // Any tree part can extend the search, so it can pass through leaves into
                        // neighbouring trees that touch this one.
                        if (nt != null && isTreePart(nt)) {
                            seen.add(next);
                            queue.add(next);
                        }
                    }
                }
            }
        }
        return out;
    }
}
