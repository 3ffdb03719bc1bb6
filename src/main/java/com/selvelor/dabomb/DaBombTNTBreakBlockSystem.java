/*
 * Handles block break events for DaBomb TNT blocks by spawning one matching bomb item at the
 * centre of the broken block. It returns early unless DaBombBlockNuke reports a TNT block, no nuke
 * is in progress, the block id maps to a bomb item and the store has a world. The item entity is
 * then queued on the command buffer with a spawn reason, so breaking a placed bomb gives it back
 * as an item.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3f;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Drops the matching bomb item when a TNT block is broken.
 */
public final class DaBombTNTBreakBlockSystem extends EntityEventSystem<EntityStore, BreakBlockEvent> {

    public DaBombTNTBreakBlockSystem() {
        super(BreakBlockEvent.class);
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull BreakBlockEvent event) {
        BlockType blockType = event.getBlockType();
        // Other block types and a null block type leave the event untouched.
        if (blockType == null || !DaBombBlockNuke.isTNTBlockStatic(blockType)) return;

        // No bomb item drops while a nuke is running
        if (DaBombBlockNuke.isNukeInProgress()) return;

        String bombItemId = getBombItemId(blockType.getId());
        // A TNT block whose id has no mapping below drops nothing.
        if (bombItemId == null) return;

        World world = store.getExternalData() != null ? store.getExternalData().getWorld() : null;
        if (world == null) return;

        int x = event.getTargetBlock().getX();
        int y = event.getTargetBlock().getY();
        int z = event.getTargetBlock().getZ();
        // The drop appears at the centre of the broken block.
        Vector3d pos = new Vector3d(x + 0.5, y + 0.5, z + 0.5);
        Vector3f rot = new Vector3f(0f, 0f, 0f);

        try {
            ItemStack stack = new ItemStack(bombItemId, 1);
            Holder<EntityStore> itemHolder = ItemComponent.generateItemDrop(
                    store, stack, pos, rot, 0.0f, 0.0f, 0.0f);
            // If generateItemDrop returns null, no entity is added.
            if (itemHolder != null) {
                commandBuffer.addEntity(itemHolder, AddReason.SPAWN);
            }
        } catch (Exception ignored) {
            // The bomb item is skipped if it cannot be spawned
        }
    }

    @Nullable
    @Override
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

    @Nullable
    private static String getBombItemId(@Nullable String blockId) {
        if (blockId == null || blockId.isEmpty()) return null;
        // The namespace is stripped at the first colon. For example, "mod:Block_DaBomb_TNT_Iron"
        // becomes "Block_DaBomb_TNT_Iron".
        String bare = blockId.contains(":") ? blockId.substring(blockId.indexOf(':') + 1) : blockId;
        // Both the TNT block id and the weapon id map to the same weapon id, so either form yields
        // the item. For example, "Block_DaBomb_TNT_Cobalt" gives "Weapon_DaBomb_Bomb_Cobalt". Any
        // other string, including an id with a state suffix, gives null.
        return switch (bare) {
            case "Block_DaBomb_TNT_Copper", "Weapon_DaBomb_Bomb_Copper" -> "Weapon_DaBomb_Bomb_Copper";
            case "Block_DaBomb_TNT_Iron", "Weapon_DaBomb_Bomb_Iron" -> "Weapon_DaBomb_Bomb_Iron";
            case "Block_DaBomb_TNT_Thorium", "Weapon_DaBomb_Bomb_Thorium" -> "Weapon_DaBomb_Bomb_Thorium";
            case "Block_DaBomb_TNT_Cobalt", "Weapon_DaBomb_Bomb_Cobalt" -> "Weapon_DaBomb_Bomb_Cobalt";
            case "Block_DaBomb_TNT_Adamantite", "Weapon_DaBomb_Bomb_Adamantite" -> "Weapon_DaBomb_Bomb_Adamantite";
            default -> null;
        };
    }
}
