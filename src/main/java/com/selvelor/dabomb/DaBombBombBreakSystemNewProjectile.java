/*
 * This system turns the removal of a thrown bomb projectile into a block explosion. When a
 * projectile entity with a transform and a model is removed for any reason other than unload, its
 * model asset ID and name are matched against the BombTier markers. On a match, the floored
 * position and that tier's numbers are handed to DaBombBlockNuke.runBlockNukeNextTick through
 * world.execute. Arrows removed by the arrow-detonate system also reach onEntityRemove, but their
 * models carry no bomb marker, so they stop at the tier lookup.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.projectile.ProjectileModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Bomb detection using ProjectileModule. The explosion runs in onEntityRemove when a
 * bomb projectile entity is removed.
 */
public class DaBombBombBreakSystemNewProjectile extends RefSystem<EntityStore> {

	private final HytaleLogger logger;

	/**
	 * Each tier's values go straight to runBlockNukeNextTick: the block radius, the two ore
	 * bounds, the entity damage radius and the damage amount. Thorium and Cobalt share radius 4;
	 * Cobalt differs by its ore range of 2 to 4 and its damage of 60.
	 */
	private enum BombTier {
		Copper("Bomb_Copper", 2, 1, 3, 2, 20.0f),
		Iron("Bomb_Iron", 3, 1, 3, 3, 32.0f),
		Thorium("Bomb_Thorium", 4, 1, 3, 4, 44.0f),
		Cobalt("Bomb_Cobalt", 4, 2, 4, 4, 60.0f),
		Adamantite("Bomb_Adamantite", 5, 2, 4, 5, 80.0f);

		final String modelMarker;
		final int radius;
		final int oreMin;
		final int oreMax;
		final int entityDamageRadius;
		final float entityDamage;

		BombTier(String modelMarker, int radius, int oreMin, int oreMax, int entityDamageRadius, float entityDamage) {
			this.modelMarker = modelMarker;
			this.radius = radius;
			this.oreMin = oreMin;
			this.oreMax = oreMax;
			this.entityDamageRadius = entityDamageRadius;
			this.entityDamage = entityDamage;
		}
	}

	public DaBombBombBreakSystemNewProjectile(HytaleLogger logger) {
		this.logger = logger;
	}

	@Override
	@Nonnull
	public Query<EntityStore> getQuery() {
		return Query.and(
			TransformComponent.getComponentType(),
			ProjectileModule.get().getProjectileComponentType(),
			ModelComponent.getComponentType()
		);
	}

	@Override
	public void onEntityAdded(
		@Nonnull Ref<EntityStore> ref,
		@Nonnull AddReason reason,
		@Nonnull Store<EntityStore> store,
		@Nonnull CommandBuffer<EntityStore> commandBuffer
	) {
		// No-op: explosions run on entity remove
	}

	/**
	 * Every removal of an entity whose model matches a bomb tier leads to a block nuke at its last
	 * position, except an unload (its chunk or world going away), which is no impact.
	 */
	@Override
	public void onEntityRemove(
		@Nonnull Ref<EntityStore> ref,
		@Nonnull RemoveReason reason,
		@Nonnull Store<EntityStore> store,
		@Nonnull CommandBuffer<EntityStore> commandBuffer
	) {
		// This check runs before any component lookup. Every other RemoveReason, including REMOVE,
		// goes on to the tier match.
		if (reason == RemoveReason.UNLOAD) return;
		try {
			ModelComponent modelComp = store.getComponent(ref, ModelComponent.getComponentType());
			if (modelComp == null) return;

			Model model = modelComp.getModel();
			if (model == null) return;

			String modelId = model.getModelAssetId();
			String modelName = model.getModel();

			// A model with no marker, or with both strings null, yields null, and the removal
			// passes with no effect.
			BombTier tier = getBombTier(modelId, modelName);
			if (tier == null) return;

			TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
			if (transform == null) return;

			World world = store.getExternalData() != null
				? store.getExternalData().getWorld()
				: null;
			if (world == null) return;

			Vector3d pos = transform.getPosition();
			if (pos == null) return;

			// The position is floored so the centre is the block that contains the entity, also
			// for negative coordinates: -2.5 gives -3.
			int centerX = (int) Math.floor(pos.x);
			int centerY = (int) Math.floor(pos.y);
			int centerZ = (int) Math.floor(pos.z);

			logger.at(Level.INFO).log(
				"DaBomb: new-projectile bomb (%s) removed at [%d, %d, %d], deferring block nuke",
				tier.modelMarker, centerX, centerY, centerZ
			);

			// The nuke is queued on the world instead of running inside the removal callback. The
			// lambda captures the floored centre and the tier, so it no longer needs the removed
			// entity or its components.
			world.execute(() -> DaBombBlockNuke.runBlockNukeNextTick(
				world, centerX, centerY, centerZ,
				tier.radius, tier.oreMin, tier.oreMax,
				tier.entityDamageRadius, tier.entityDamage,
				logger
			));
		} catch (Exception e) {
			logger.at(Level.SEVERE).log("DaBomb bomb (new projectile) onEntityRemove failed: %s", e.getMessage());
		}
	}

	@Nullable
	private static BombTier getBombTier(String modelId, String modelName) {
		// Tiers are tried in declaration order and the first case-sensitive substring match wins.
		// So "Bomb_Cobalt_Thrown" maps to Cobalt, while "bomb_cobalt" matches no tier.
		for (BombTier tier : BombTier.values()) {
			if ((modelId != null && modelId.contains(tier.modelMarker)) ||
				(modelName != null && modelName.contains(tier.modelMarker))) {
				return tier;
			}
		}
		return null;
	}
}
