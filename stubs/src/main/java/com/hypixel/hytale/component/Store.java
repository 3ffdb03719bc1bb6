// Stand-in for the game server (not its real API): an entity store that runs the registered systems on its entities.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.RefSystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class Store<E> {

    private final E externalData;
    private final List<ISystem<E>> systems;
    private final List<Ref<E>> entities = new ArrayList<>();

    public Store(E externalData, List<ISystem<E>> systems) {
        this.externalData = externalData;
        this.systems = systems;
    }

    public E getExternalData() {
        return externalData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<E> ref, ComponentType<E, T> type) {
        return (T) ref.components.get(type);
    }

    public List<Ref<E>> getEntities() {
        return List.copyOf(entities);
    }

    public void forEachChunk(Query<E> query, BiConsumer<ArchetypeChunk<E>, CommandBuffer<E>> consumer) {
        CommandBuffer<E> buffer = new CommandBuffer<>(this);
        consumer.accept(chunkOf(query), buffer);
        buffer.apply();
    }

    public Ref<E> addEntity(Holder<E> holder, AddReason reason) {
        Ref<E> ref = new Ref<>(this, holder);
        entities.add(ref);
        this.<RefSystem<E>>runSystems(RefSystem.class, ref, (system, buffer) -> system.onEntityAdded(ref, reason, this, buffer));
        return ref;
    }

    /** Each matching RefSystem sees the entity, components and all, before it goes. */
    public void removeEntity(Ref<E> ref, RemoveReason reason) {
        if (!ref.isValid()) return;
        this.<RefSystem<E>>runSystems(RefSystem.class, ref, (system, buffer) -> system.onEntityRemove(ref, reason, this, buffer));
        entities.remove(ref);
        ref.invalidate();
    }

    /** Sends an event for an entity to each event system of that event's class whose query matches it. */
    public void invoke(Ref<E> ref, Object event) {
        this.<EntityEventSystem<E, Object>>runSystems(EntityEventSystem.class, ref, (system, buffer) -> {
            if (system.getEventType().isInstance(event)) {
                system.handle(0, new ArchetypeChunk<>(List.of(ref)), this, buffer, event);
            }
        });
    }

    /** One call of each ticking system per matching entity. */
    public void tick(float dt) {
        this.<EntityTickingSystem<E>>runSystems(EntityTickingSystem.class, null, (system, buffer) -> {
            ArchetypeChunk<E> chunk = chunkOf(system.getQuery());
            for (int i = 0; i < chunk.size(); i++) {
                system.tick(dt, i, chunk, this, buffer);
            }
        });
    }

    private ArchetypeChunk<E> chunkOf(Query<E> query) {
        return new ArchetypeChunk<>(entities.stream().filter(query::test).toList());
    }

    @SuppressWarnings("unchecked")
    private <S extends ISystem<E>> void runSystems(Class<?> kind, Ref<E> ref, BiConsumer<S, CommandBuffer<E>> call) {
        for (ISystem<E> system : List.copyOf(systems)) {
            if (!kind.isInstance(system) || (ref != null && !system.getQuery().test(ref))) continue;
            CommandBuffer<E> buffer = new CommandBuffer<>(this);
            call.accept((S) system, buffer);
            buffer.apply();
        }
    }
}
