// Stand-in for the game server (not its real API): which entities a system is run on.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;

import java.util.Arrays;

public interface Query<E> {

    boolean test(Ref<E> ref);

    static <E> Query<E> any() {
        return ref -> true;
    }

    @SafeVarargs
    static <E> Query<E> and(ComponentType<E, ?>... types) {
        return ref -> Arrays.stream(types).allMatch(type -> ref.getStore().getComponent(ref, type) != null);
    }
}
