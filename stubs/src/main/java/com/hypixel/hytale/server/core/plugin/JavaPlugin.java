// Stand-in for the game server (not its real API): the base of a plug-in; the server calls setup, start and
// shutdown.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.SystemRegistry;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class JavaPlugin {

    private final JavaPluginInit init;
    private final SystemRegistry<EntityStore> entityStoreRegistry = new SystemRegistry<>();

    public JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    public HytaleLogger getLogger() {
        return init.getLogger();
    }

    public SystemRegistry<EntityStore> getEntityStoreRegistry() {
        return entityStoreRegistry;
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }
}
