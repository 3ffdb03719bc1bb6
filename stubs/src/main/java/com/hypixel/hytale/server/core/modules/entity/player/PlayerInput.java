// Stand-in for the game server (not its real API): marks a player.
package com.hypixel.hytale.server.core.modules.entity.player;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class PlayerInput {

    private static final ComponentType<EntityStore, PlayerInput> TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, PlayerInput> getComponentType() {
        return TYPE;
    }
}
