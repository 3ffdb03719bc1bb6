// Stand-in for the game server (not its real API): changes a system asks for, applied to the store after it.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;

public class CommandBuffer<E> {

    private final Store<E> store;
    private final List<Runnable> commands = new ArrayList<>();

    CommandBuffer(Store<E> store) {
        this.store = store;
    }

    public void addEntity(Holder<E> holder, AddReason reason) {
        commands.add(() -> store.addEntity(holder, reason));
    }

    public void removeEntity(Ref<E> ref, RemoveReason reason) {
        commands.add(() -> store.removeEntity(ref, reason));
    }

    /** Queues any other change, applied with the rest. */
    public void run(Runnable command) {
        commands.add(command);
    }

    void apply() {
        commands.forEach(Runnable::run);
        commands.clear();
    }
}
