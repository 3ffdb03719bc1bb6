// Stand-in for the game server (not its real API): the systems one loaded plug-in registered, for its server alone.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.ISystem;

import java.util.ArrayList;
import java.util.List;

public class SystemRegistry<E> {

    private final List<ISystem<E>> systems = new ArrayList<>();

    public void registerSystem(ISystem<E> system) {
        systems.add(system);
    }

    public List<ISystem<E>> getSystems() {
        return systems;
    }
}
