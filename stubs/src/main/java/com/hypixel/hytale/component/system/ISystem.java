// Stand-in for the game server (not its real API): what every system registered with a store has.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.query.Query;

public interface ISystem<E> {

    Query<E> getQuery();
}
