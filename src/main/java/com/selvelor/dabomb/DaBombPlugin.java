/*
 * This is the plugin entry point. During setup it registers all eight DaBomb entity-store systems
 * with the server: thrown-bomb removal, TNT use, arrow detonation, TNT break, and the four
 * proximity-bomb systems for place, use, break and tick. The start and shutdown methods only log.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import java.util.logging.Level;

import javax.annotation.Nonnull;

public class DaBombPlugin extends JavaPlugin {

	public DaBombPlugin(@Nonnull JavaPluginInit init) {
		super(init);
	}

	@Override
	protected void setup() {
		// One logger instance is shared by the systems that take one. The TNT-break,
		// proximity-place and proximity-use systems are built without it.
		HytaleLogger logger = this.getLogger();
		logger.at(Level.INFO).log("DaBomb mod setup...");

		// ProjectileModule-based bomb throws and TNT use
		this.getEntityStoreRegistry().registerSystem(new DaBombBombBreakSystemNewProjectile(logger));
		this.getEntityStoreRegistry().registerSystem(new DaBombTNTUseBlockSystem(logger));

		// Arrow in TNT detonates it (EntityTickingSystem checks arrow entity position vs TNT block)
		this.getEntityStoreRegistry().registerSystem(new DaBombArrowDetonateSystem(logger));
		this.getEntityStoreRegistry().registerSystem(new DaBombTNTBreakBlockSystem());

		// Proximity bombs
		this.getEntityStoreRegistry().registerSystem(new DaBombProximityPlaceSystem());
		this.getEntityStoreRegistry().registerSystem(new DaBombProximityUseSystem());
		this.getEntityStoreRegistry().registerSystem(new DaBombProximityBreakSystem(logger));
		this.getEntityStoreRegistry().registerSystem(new DaBombProximityTickSystem(logger));

		logger.at(Level.INFO).log("DaBomb mod setup complete!");
	}

	@Override
	protected void start() {
		this.getLogger().at(Level.INFO).log("DaBomb mod started!");
	}

	@Override
	protected void shutdown() {
		this.getLogger().at(Level.INFO).log("DaBomb mod shutting down...");
	}
}
