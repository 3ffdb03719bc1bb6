// Stand-in for the game server (not its real API).
package com.hypixel.hytale.server.core.inventory;

public class ItemStack {

    private final String itemId;
    private final int quantity;

    public ItemStack(String itemId, int quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }
}
