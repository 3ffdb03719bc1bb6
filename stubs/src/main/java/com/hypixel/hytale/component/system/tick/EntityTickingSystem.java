// Stand-in for the game server (not its real API): a system called each world tick once per matching entity.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;

public abstract class EntityTickingSystem<E> implements ISystem<E> {

    public abstract void tick(float dt, int index, ArchetypeChunk<E> archetypeChunk, Store<E> store,
                              CommandBuffer<E> commandBuffer);
}
