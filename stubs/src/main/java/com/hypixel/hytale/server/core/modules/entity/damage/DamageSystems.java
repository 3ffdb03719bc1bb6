// Stand-in for the game server (not its real API): damage is added to what the entity has taken.
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DamageSystems {

    private DamageSystems() {}

    public static void executeDamage(Ref<EntityStore> ref, CommandBuffer<EntityStore> commandBuffer, Damage damage) {
        commandBuffer.run(() -> ref.getStore().getExternalData().addDamage(ref, damage.getAmount()));
    }
}
