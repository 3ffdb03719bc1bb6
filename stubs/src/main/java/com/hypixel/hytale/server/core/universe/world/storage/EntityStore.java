// Stand-in for the game server (not its real API): a world's entities, and the damage each has taken.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityStore {

    private final World world;
    private final Store<EntityStore> store;
    private final Map<Ref<EntityStore>, Float> damageTaken = new HashMap<>();

    public EntityStore(World world, List<ISystem<EntityStore>> systems) {
        this.world = world;
        this.store = new Store<>(this, systems);
    }

    public World getWorld() {
        return world;
    }

    public Store<EntityStore> getStore() {
        return store;
    }

    public void addDamage(Ref<EntityStore> ref, float amount) {
        damageTaken.merge(ref, amount, Float::sum);
    }

    public float getDamageTaken(Ref<EntityStore> ref) {
        return damageTaken.getOrDefault(ref, 0f);
    }
}
