// Stand-in for the game server (not its real API): an item lying in the world.
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3f;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class ItemComponent {

    private static final ComponentType<EntityStore, ItemComponent> TYPE = new ComponentType<>();

    private final ItemStack itemStack;

    public ItemComponent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public static ComponentType<EntityStore, ItemComponent> getComponentType() {
        return TYPE;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    /** An item entity at pos; the stand-in has no physics, so rotation and velocity are not kept. */
    public static Holder<EntityStore> generateItemDrop(Store<EntityStore> store, ItemStack stack, Vector3d pos,
                                                       Vector3f rotation, float vx, float vy, float vz) {
        return new Holder<EntityStore>()
                .addComponent(TransformComponent.getComponentType(), new TransformComponent(new Vector3d(pos.x, pos.y, pos.z)))
                .addComponent(TYPE, new ItemComponent(stack));
    }
}
