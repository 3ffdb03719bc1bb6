/*
 * Turns a player's use of one of five TNT blocks into an explosion four seconds later.
 * onUseBlockPre resolves the block ID to a tier, finds the world through the using entity's store,
 * records the position in litBlocks and schedules a delayed task. When the task fires, it clears
 * that position, checks that a TNT block still stands there and passes the tier's radius, ore
 * range and damage to DaBombBlockNuke. litBlocks is the only state shared between the event call
 * and the delayed task.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles use-block interactions on DaBomb TNT blocks (Pre phase).
 * Schedules block + entity destruction once the fuse has run out.
 */
public final class DaBombTNTUseBlockHandler {

	private static final int FUSE_TICKS = 80;
	/**
	 * 80 ticks at 50 ms each gives 4000 ms, the delay handed to the scheduler; FUSE_TICKS alone is
	 * what the log message reports.
	 */
	private static final long FUSE_MS = FUSE_TICKS * 50L;

	/** Tier: (radius, oreMin, oreMax, entityDamageRadius, entityDamage). */
	private static final class TierInfo {
		final int radius;
		/**
		 * Passed unchanged to runBlockNukeNextTick as the ore range of the blast.
		 */
		final int oreMin, oreMax;
		/**
		 * Kept apart from radius, though every tier below sets the two equal.
		 */
		final int entityDamageRadius;
		final float entityDamage;
		TierInfo(int radius, int oreMin, int oreMax, int entityDamageRadius, float entityDamage) {
			this.radius = radius;
			this.oreMin = oreMin;
			this.oreMax = oreMax;
			this.entityDamageRadius = entityDamageRadius;
			this.entityDamage = entityDamage;
		}
	}

	/** Block IDs to match. */
	private static final Set<String> TNT_BLOCK_IDS = Set.of(
		"Block_DaBomb_TNT_Copper",
		"Block_DaBomb_TNT_Iron",
		"Block_DaBomb_TNT_Thorium",
		"Block_DaBomb_TNT_Cobalt",
		"Block_DaBomb_TNT_Adamantite"
	);

	private static final TierInfo COPPER = new TierInfo(2, 1, 3, 2, 20f);
	private static final TierInfo IRON = new TierInfo(3, 1, 3, 3, 32f);
	private static final TierInfo THORIUM = new TierInfo(4, 1, 3, 4, 44f);
	/**
	 * Cobalt keeps Thorium's radius of 4 but raises the ore range from 1–3 to 2–4 and damage from
	 * 44 to 60.
	 */
	private static final TierInfo COBALT = new TierInfo(4, 2, 4, 4, 60f);
	private static final TierInfo ADAMANTITE = new TierInfo(5, 2, 4, 5, 80f);

	/**
	 * Key of litBlocks: the world and all three coordinates together identify a lit position.
	 */
	private record LitBlock(World world, int x, int y, int z) {}

	private final HytaleLogger logger;
	/** Blocks whose fuse is burning: using one again does not light a second fuse. */
	private final Set<LitBlock> litBlocks = ConcurrentHashMap.newKeySet();

	public DaBombTNTUseBlockHandler(@Nonnull HytaleLogger logger) {
		this.logger = logger;
	}

	/**
	 * Returns with no effect on a missing block type or ID, a non-TNT ID, a missing entity or
	 * world, or a position whose fuse is already burning.
	 */
	public void onUseBlockPre(@Nonnull UseBlockEvent.Pre event) {
		if (event.getBlockType() == null) {
			return;
		}
		String blockId = event.getBlockType().getId();
		if (blockId == null) {
			return;
		}

		// Runs before matching, so related-looking IDs that then fail to match still show up in
		// the log.
		if (blockId.contains("TNT") || blockId.contains("DaBomb")) {
			logger.at(Level.INFO).log("DaBomb TNT: UseBlockEvent received for blockId=%s", blockId);
		}

		// Extract bare ID from namespaced form like "DaBomb:Block_DaBomb_TNT_Copper"
		String bareId = blockId.contains(":") ? blockId.substring(blockId.indexOf(':') + 1) : blockId;
		// Exact match first, otherwise the first listed ID contained in the bare ID; e.g. an ID
		// with a suffix after "Block_DaBomb_TNT_Iron" resolves to that Iron ID.
		String matchedId = TNT_BLOCK_IDS.contains(bareId) ? bareId
			: TNT_BLOCK_IDS.stream().filter(bareId::contains).findFirst().orElse(null);
		if (matchedId == null) {
			return;
		}
		// getTier switches on exact strings, so the matched ID replaces the raw one.
		bareId = matchedId;

		Ref<EntityStore> entityRef = event.getContext().getEntity();
		if (entityRef == null || !entityRef.isValid()) {
			logger.at(Level.WARNING).log("DaBomb TNT: no valid entity ref (blockId=%s)", blockId);
			return;
		}
		Store<EntityStore> store = entityRef.getStore();
		World world = (store.getExternalData() != null)
			? store.getExternalData().getWorld()
			: null;
		if (world == null) {
			logger.at(Level.WARNING).log("DaBomb TNT: no world from store (blockId=%s)", blockId);
			return;
		}

		final int x = event.getTargetBlock().getX();
		final int y = event.getTargetBlock().getY();
		final int z = event.getTargetBlock().getZ();

		TierInfo tierInfo = getTier(bareId);
		// add runs only for a known tier; add returning false means a fuse already burns here, so
		// a second use schedules nothing.
		if (tierInfo == null || !litBlocks.add(new LitBlock(world, x, y, z))) {
			return;
		}

		// The task holds only coordinates and tier. At fire time a bomb that an arrow or a chain
		// already set off is gone, and the fuse ends with no second explosion.
		HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
			try {
				// The scheduler thread only submits; the block lookup and the explosion run
				// through world.execute.
				world.execute(() -> {
					try {
						// Cleared before the block check, so the position can be lit again even
						// when the bomb is already gone.
						litBlocks.remove(new LitBlock(world, x, y, z));
						if (!DaBombBlockNuke.isTNTBlockStatic(DaBombBlockNuke.getBlockTypeAt(world, x, y, z))) {
							return;
						}
						DaBombBlockNuke.runBlockNukeNextTick(
							world,
							x,
							y,
							z,
							tierInfo.radius,
							tierInfo.oreMin,
							tierInfo.oreMax,
							tierInfo.entityDamageRadius,
							tierInfo.entityDamage,
							logger
						);
					} catch (Exception e) {
						// Logged here because an exception escaping a scheduled task would stay
						// inside its future unreported.
						logger.at(Level.SEVERE)
							.withCause(e)
							.log("DaBomb TNT explosion at [%d,%d,%d] failed: %s", x, y, z, e.getMessage());
					}
				});
			} catch (Exception e) {
				// Covers world.execute itself failing at submit time; the position then stays in
				// litBlocks.
				logger.at(Level.SEVERE).withCause(e)
					.log("DaBomb TNT schedule explosion failed: %s", e.getMessage());
			}
		}, FUSE_MS, TimeUnit.MILLISECONDS);

		logger.at(Level.INFO).log("DaBomb TNT (%s) lit at [%d,%d,%d], explosion in %d ticks", bareId, x, y, z, FUSE_TICKS);
	}

	@Nullable
	private static TierInfo getTier(@Nonnull String blockId) {
		return switch (blockId) {
			case "Block_DaBomb_TNT_Copper" -> COPPER;
			case "Block_DaBomb_TNT_Iron" -> IRON;
			case "Block_DaBomb_TNT_Thorium" -> THORIUM;
			case "Block_DaBomb_TNT_Cobalt" -> COBALT;
			case "Block_DaBomb_TNT_Adamantite" -> ADAMANTITE;
			default -> null;
		};
	}
}
