// Stand-in for the game server (not its real API): a player places a block, sent before it is set.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.inventory.ItemStack;

public class PlaceBlockEvent {

    private final Vector3i targetBlock;
    private final ItemStack itemInHand;

    public PlaceBlockEvent(Vector3i targetBlock, ItemStack itemInHand) {
        this.targetBlock = targetBlock;
        this.itemInHand = itemInHand;
    }

    public Vector3i getTargetBlock() {
        return targetBlock;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
