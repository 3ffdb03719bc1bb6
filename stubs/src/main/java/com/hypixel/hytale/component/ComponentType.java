// Stand-in for the game server (not its real API): the key under which one kind of component is kept.
package com.hypixel.hytale.component;

public final class ComponentType<E, T> {
}
