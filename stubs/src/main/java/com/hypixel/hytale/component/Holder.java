// Stand-in for the game server (not its real API): the components of an entity not yet in a store.
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

public class Holder<E> {

    final Map<ComponentType<E, ?>, Object> components = new HashMap<>();

    public <T> Holder<E> addComponent(ComponentType<E, T> type, T component) {
        components.put(type, component);
        return this;
    }
}
