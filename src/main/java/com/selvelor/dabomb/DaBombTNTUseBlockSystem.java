/*
 * Does the same fuse-and-explode work as an ECS event system that reacts to UseBlockEvent.Pre, and
 * also accepts five bomb weapon IDs that map to the same tiers as the blocks. When a new fuse
 * starts, handle sets the block's "lit" interaction state, then schedules a task for four seconds
 * later. The task clears the position from litBlocks, confirms that TNT is still there and runs
 * DaBombBlockNuke with the tier's numbers. litBlocks keeps a position from getting a second fuse
 * while one burns.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3i;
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
 * Listens for UseBlockEvent.Pre on DaBomb TNT blocks and bombs.
 * Using one starts the fuse and triggers block + entity destruction.
 */
public final class DaBombTNTUseBlockSystem extends EntityEventSystem<EntityStore, UseBlockEvent.Pre> {

	/** Fuse length (~4 s). */
	private static final int FUSE_TICKS = 80;
	/**
	 * 80 × 50 ms = 4000 ms of real delay; the tick count is used only in the log line.
	 */
	private static final long FUSE_MS = FUSE_TICKS * 50L;

	/**
	 * Read through its accessors inside the scheduled task, which captures the whole record.
	 */
	private record TierInfo(int radius, int oreMin, int oreMax, int entityDamageRadius, float entityDamage) {}

	/**
	 * Equality covers the world and the three coordinates, which is what lets litBlocks reject a
	 * repeat use.
	 */
	private record LitBlock(World world, int x, int y, int z) {}

	/** Block IDs (kit block and crafted weapon). */
	private static final Set<String> TNT_BLOCK_IDS = Set.of(
		"Block_DaBomb_TNT_Copper",
		"Weapon_DaBomb_Bomb_Copper",
		"Block_DaBomb_TNT_Iron",
		"Weapon_DaBomb_Bomb_Iron",
		"Block_DaBomb_TNT_Thorium",
		"Weapon_DaBomb_Bomb_Thorium",
		"Block_DaBomb_TNT_Cobalt",
		"Weapon_DaBomb_Bomb_Cobalt",
		"Block_DaBomb_TNT_Adamantite",
		"Weapon_DaBomb_Bomb_Adamantite"
	);

	// Per-tier blast radius, ore drop range and entity damage
	private static final TierInfo COPPER = new TierInfo(2, 1, 3, 2, 20f);
	private static final TierInfo IRON = new TierInfo(3, 1, 3, 3, 32f);
	private static final TierInfo THORIUM = new TierInfo(4, 1, 3, 4, 44f);
	/**
	 * Cobalt keeps radius 4 like Thorium; only the ore range (2–4) and damage (60) go up.
	 */
	private static final TierInfo COBALT = new TierInfo(4, 2, 4, 4, 60f);
	private static final TierInfo ADAMANTITE = new TierInfo(5, 2, 4, 5, 80f);

	private final HytaleLogger logger;
	/** Blocks whose fuse is burning: using one again does not light a second fuse. */
	private final Set<LitBlock> litBlocks = ConcurrentHashMap.newKeySet();

	public DaBombTNTUseBlockSystem(@Nonnull HytaleLogger logger) {
		super(UseBlockEvent.Pre.class);
		this.logger = logger;
	}

	/**
	 * Exits quietly on a missing type or ID, an unmatched ID, an invalid entity, a missing world
	 * or a position already lit; only then does it change block state and schedule.
	 */
	@Override
	public void handle(
		int index,
		@Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
		@Nonnull Store<EntityStore> store,
		@Nonnull CommandBuffer<EntityStore> commandBuffer,
		@Nonnull UseBlockEvent.Pre event
	) {
		if (event.getBlockType() == null) {
			return;
		}
		String blockId = event.getBlockType().getId();
		if (blockId == null) {
			return;
		}

		// Fast exit for unrelated blocks
		String bareId = blockId.contains(":") ? blockId.substring(blockId.indexOf(':') + 1) : blockId;
		// Exact match, else the first listed ID contained in the bare ID;
		// "Weapon_DaBomb_Bomb_Cobalt" with a suffix still resolves to the Cobalt weapon ID and so
		// to COBALT.
		String matchedId = TNT_BLOCK_IDS.contains(bareId) ? bareId
			: TNT_BLOCK_IDS.stream().filter(bareId::contains).findFirst().orElse(null);
		if (matchedId == null) {
			return;
		}

		TierInfo tier = getTier(matchedId);
		if (tier == null) {
			return;
		}

		Ref<EntityStore> entityRef = event.getContext().getEntity();
		if (entityRef == null || !entityRef.isValid()) {
			return;
		}
		// Uses the store handed to handle rather than going through entityRef.
		World world = (store.getExternalData() != null)
			? store.getExternalData().getWorld()
			: null;
		if (world == null) {
			return;
		}

		final int x = event.getTargetBlock().getX();
		final int y = event.getTargetBlock().getY();
		final int z = event.getTargetBlock().getZ();
		// add returns false while a fuse is burning here, so a repeat use neither re-sets "lit"
		// nor schedules a second task.
		if (!litBlocks.add(new LitBlock(world, x, y, z))) {
			return;
		}

		// Light the fuse
		world.setBlockInteractionState(new Vector3i(x, y, z), event.getBlockType(), "lit");

		// Schedule explosion after fuse
		// The block already shows "lit", but only this task makes it explode. It keeps coordinates
		// and tier; when it fires, a bomb that an arrow or a chain already set off is gone, and the
		// fuse ends with no second explosion.
		HytaleServer.SCHEDULED_EXECUTOR.schedule(() -> {
			try {
				// Block lookup and the explosion are handed to world.execute instead of running on
				// the scheduler thread.
				world.execute(() -> {
					try {
						// Removed first, so the position can be lit again even if the check below
						// ends the fuse.
						litBlocks.remove(new LitBlock(world, x, y, z));
						// A bomb that is no longer at the position (already set off or broken)
						// ends the fuse without a second explosion.
						if (!DaBombBlockNuke.isTNTBlockStatic(DaBombBlockNuke.getBlockTypeAt(world, x, y, z))) {
							return;
						}
						DaBombBlockNuke.runBlockNukeNextTick(
							world,
							x,
							y,
							z,
							tier.radius(),
							tier.oreMin(),
							tier.oreMax(),
							tier.entityDamageRadius(),
							tier.entityDamage(),
							logger
						);
					} catch (Exception e) {
						// Without this log, the exception would only be stored in the scheduled
						// future and never reported.
						logger.at(Level.SEVERE)
							.withCause(e)
							.log("DaBomb TNT explosion at [%d,%d,%d] failed: %s", x, y, z, e.getMessage());
					}
				});
			} catch (Exception e) {
				// Reached when world.execute throws while submitting; the lit entry is then not
				// removed.
				logger.at(Level.SEVERE).withCause(e).log("DaBomb TNT schedule explosion failed: %s", e.getMessage());
			}
		}, FUSE_MS, TimeUnit.MILLISECONDS);

		logger.at(Level.INFO).log("DaBomb TNT (%s) lit at [%d,%d,%d], explosion in %d ticks", matchedId, x, y, z, FUSE_TICKS);
	}

	@Nullable
	@Override
	public Query<EntityStore> getQuery() {
		// The empty archetype names no required components for the entity that receives the event.
		return Archetype.empty();
	}

	@Nullable
	private static TierInfo getTier(@Nonnull String blockId) {
		// Pairs each block ID with its weapon ID; anything not listed maps to null.
		return switch (blockId) {
			case "Block_DaBomb_TNT_Copper", "Weapon_DaBomb_Bomb_Copper" -> COPPER;
			case "Block_DaBomb_TNT_Iron", "Weapon_DaBomb_Bomb_Iron" -> IRON;
			case "Block_DaBomb_TNT_Thorium", "Weapon_DaBomb_Bomb_Thorium" -> THORIUM;
			case "Block_DaBomb_TNT_Cobalt", "Weapon_DaBomb_Bomb_Cobalt" -> COBALT;
			case "Block_DaBomb_TNT_Adamantite", "Weapon_DaBomb_Bomb_Adamantite" -> ADAMANTITE;
			default -> null;
		};
	}
}
