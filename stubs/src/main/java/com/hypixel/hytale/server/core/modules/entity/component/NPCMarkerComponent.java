// Stand-in for the game server (not its real API): marks a creature.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class NPCMarkerComponent {

    private static final ComponentType<EntityStore, NPCMarkerComponent> TYPE = new ComponentType<>();

    public static ComponentType<EntityStore, NPCMarkerComponent> getComponentType() {
        return TYPE;
    }
}
