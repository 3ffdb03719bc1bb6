/*
 * Each tick, this system finds projectile entities whose model marks them as arrows but not as
 * thrown bombs. It then looks at the block holding the arrow and at that block's six face
 * neighbours. The first proximity-bomb block it finds is set off at once through
 * DaBombProximityManager. The first TNT block with a known tier instead gets a block nuke queued
 * on the world, using that tier's radius, ore and damage values. In both cases the arrow entity is
 * removed through the command buffer, so it is not ticked again and cannot start a second
 * explosion.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.projectile.ProjectileModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Detonates bombs when an arrow projectile is in or next to a TNT or proximity bomb block.
 * Arrow projectiles are detected by model/asset ID containing "arrow" (case-insensitive).
 */
public class DaBombArrowDetonateSystem extends EntityTickingSystem<EntityStore> {

    /**
     * These markers are matched case-sensitively against the model asset ID and the model name.
     * They are the same strings the thrown-bomb system uses for its tiers.
     */
    private static final String[] BOMB_MODEL_MARKERS = {
        "Bomb_Copper", "Bomb_Iron", "Bomb_Thorium", "Bomb_Cobalt", "Bomb_Adamantite"
    };

    private final HytaleLogger logger;

    public DaBombArrowDetonateSystem(HytaleLogger logger) {
        this.logger = logger;
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(
            TransformComponent.getComponentType(),
            ProjectileModule.get().getProjectileComponentType(),
            ModelComponent.getComponentType()
        );
    }

    @Override
    public void tick(
        float dt,
        int index,
        @Nonnull ArchetypeChunk<EntityStore> chunk,
        @Nonnull Store<EntityStore> store,
        @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        try {
            Ref<EntityStore> ref = chunk.getReferenceTo(index);
            if (ref == null || !ref.isValid()) return;

            ModelComponent modelComp = chunk.getComponent(index, ModelComponent.getComponentType());
            if (modelComp == null) return;

            String modelId = modelComp.getModel() != null ? modelComp.getModel().getModelAssetId() : null;
            String modelName = modelComp.getModel() != null ? modelComp.getModel().getModel() : null;

            // The bomb test runs before the arrow test, so it wins. A model named, say,
            // "Bomb_Iron_Arrow" contains "arrow" but still returns here.
            if (isBombProjectile(modelId, modelName)) return;
            if (!isArrowProjectile(modelId, modelName)) return;

            TransformComponent transform = chunk.getComponent(index, TransformComponent.getComponentType());
            if (transform == null) return;

            World world = store.getExternalData() != null ? store.getExternalData().getWorld() : null;
            if (world == null) return;

            Vector3d pos = transform.getPosition();
            if (pos == null) return;

            // Math.floor is used instead of a plain int cast so that negative coordinates land in
            // the right block: x = -0.3 floors to -1, where a cast would give 0.
            int bx = (int) Math.floor(pos.x);
            int by = (int) Math.floor(pos.y);
            int bz = (int) Math.floor(pos.z);

            // Same block and 6 face-adjacent blocks (center + ±1 on each axis), checked from below to above
            int[][] toCheck = {
                {bx, by - 1, bz},
                {bx - 1, by, bz}, {bx, by, bz - 1}, {bx, by, bz}, {bx, by, bz + 1}, {bx + 1, by, bz},
                {bx, by + 1, bz}
            };
            // Coordinates are tried in array order and the loop stops at the first hit. With a
            // proximity bomb below and TNT at the centre, only the one below is set off. For each
            // coordinate, a proximity block is checked before TNT.
            for (int[] coord : toCheck) {
                int cx = coord[0], cy = coord[1], cz = coord[2];
                BlockType blockType = DaBombBlockNuke.getBlockTypeAt(world, cx, cy, cz);
                if (blockType == null) continue;

                String blockId = blockType.getId();
                if (DaBombProximityManager.isProximityBlock(blockId)) {
                    logger.at(Level.INFO).log("DaBomb: arrow hit proximity bomb at [%d, %d, %d], detonating!", cx, cy, cz);
                    DaBombProximityManager.triggerImmediate(world, cx, cy, cz, logger);
                    commandBuffer.removeEntity(ref, RemoveReason.REMOVE);
                    return;
                }

                if (DaBombBlockNuke.isTNTBlockStatic(blockType)) {
                    var tier = DaBombBlockNuke.getTierForBlockStatic(blockType.getId());
                    // A TNT block with no tier is skipped, and the search moves on to the next
                    // coordinate instead of ending.
                    if (tier == null) continue;
                    logger.at(Level.INFO).log("DaBomb: arrow in TNT at [%d, %d, %d], detonating!", cx, cy, cz);
                    // The nuke is queued on the world instead of running inside the tick. The
                    // lambda captures cx, cy, cz and tier, so it does not need the arrow entity.
                    world.execute(() -> DaBombBlockNuke.runBlockNukeNextTick(
                        world, cx, cy, cz,
                        tier.radius(), tier.oreMin(), tier.oreMax(),
                        tier.entityDamageRadius(), tier.entityDamage(),
                        logger
                    ));
                    commandBuffer.removeEntity(ref, RemoveReason.REMOVE);
                    return;
                }
            }
        } catch (Exception e) {
            // Only the message is logged. The exception is not rethrown, so it never leaves tick.
            logger.at(Level.SEVERE).log("DaBomb arrow detonate failed: %s", e.getMessage());
        }
    }

    private static boolean isBombProjectile(@Nullable String modelId, @Nullable String modelName) {
        for (String marker : BOMB_MODEL_MARKERS) {
            if ((modelId != null && modelId.contains(marker)) || (modelName != null && modelName.contains(marker))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isArrowProjectile(@Nullable String modelId, @Nullable String modelName) {
        // Null parts become empty strings before joining, so an ID of null and a name of
        // "Arrow_Fire" give " arrow_fire", which matches. The space stops the end of the ID and
        // the start of the name from forming a match together: "xar" and "row" give "xar row", not
        // "xarrow".
        String combined = ((modelId != null ? modelId : "") + " " + (modelName != null ? modelName : "")).toLowerCase();
        return combined.contains("arrow");
    }
}
