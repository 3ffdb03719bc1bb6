// Stand-in for the game server (not its real API): marks projectiles.
package com.hypixel.hytale.server.core.modules.projectile;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class ProjectileModule {

    private static final ProjectileModule INSTANCE = new ProjectileModule();

    private final ComponentType<EntityStore, Projectile> projectileComponentType = new ComponentType<>();

    private ProjectileModule() {}

    public static ProjectileModule get() {
        return INSTANCE;
    }

    public ComponentType<EntityStore, Projectile> getProjectileComponentType() {
        return projectileComponentType;
    }

    /** The component every projectile has. */
    public static final class Projectile {
    }
}
