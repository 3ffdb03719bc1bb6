// Stand-in for the game server (not its real API): playing a sound prints its name and position.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class SoundUtil {

    private SoundUtil() {}

    public static void playSoundEvent3d(int index, SoundCategory category, double x, double y, double z,
                                        Store<EntityStore> store) {
        store.getExternalData().getWorld().print(String.format("sound %s at %.1f %.1f %.1f",
                SoundEvent.getAssetMap().getId(index), x, y, z));
    }
}
