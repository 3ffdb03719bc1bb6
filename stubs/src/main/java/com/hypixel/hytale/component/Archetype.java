// Stand-in for the game server (not its real API): a set of component types; the empty one matches every entity.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

public final class Archetype<E> implements Query<E> {

    private static final Archetype<?> EMPTY = new Archetype<>();

    private Archetype() {}

    @SuppressWarnings("unchecked")
    public static <E> Archetype<E> empty() {
        return (Archetype<E>) EMPTY;
    }

    @Override
    public boolean test(Ref<E> ref) {
        return true;
    }
}
