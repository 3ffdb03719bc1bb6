// Stand-in for the game server (not its real API): a system that handles one class of event sent for an entity.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;

public abstract class EntityEventSystem<E, Ev> implements ISystem<E> {

    private final Class<Ev> eventType;

    protected EntityEventSystem(Class<Ev> eventType) {
        this.eventType = eventType;
    }

    public Class<Ev> getEventType() {
        return eventType;
    }

    public abstract void handle(int index, ArchetypeChunk<E> archetypeChunk, Store<E> store,
                                CommandBuffer<E> commandBuffer, Ev event);
}
