// Stand-in for the game server (not its real API): a reference to one entity of a store.
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

public class Ref<E> {

    private final Store<E> store;
    final Map<ComponentType<E, ?>, Object> components;
    private boolean valid = true;

    Ref(Store<E> store, Holder<E> holder) {
        this.store = store;
        this.components = new HashMap<>(holder.components);
    }

    public boolean isValid() {
        return valid;
    }

    public Store<E> getStore() {
        return store;
    }

    void invalidate() {
        valid = false;
    }
}
