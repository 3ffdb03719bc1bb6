// Stand-in for the game server (not its real API): the entities a system is run on, by index.
package com.hypixel.hytale.component;

import java.util.List;

public class ArchetypeChunk<E> {

    private final List<Ref<E>> refs;

    ArchetypeChunk(List<Ref<E>> refs) {
        this.refs = refs;
    }

    public int size() {
        return refs.size();
    }

    public Ref<E> getReferenceTo(int index) {
        return refs.get(index);
    }

    public <T> T getComponent(int index, ComponentType<E, T> type) {
        Ref<E> ref = refs.get(index);
        return ref.getStore().getComponent(ref, type);
    }
}
