// Stand-in for the game server (not its real API): a system told when a matching entity is added or removed.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;

public abstract class RefSystem<E> implements ISystem<E> {

    public abstract void onEntityAdded(Ref<E> ref, AddReason reason, Store<E> store, CommandBuffer<E> commandBuffer);

    public abstract void onEntityRemove(Ref<E> ref, RemoveReason reason, Store<E> store, CommandBuffer<E> commandBuffer);
}
