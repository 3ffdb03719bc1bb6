// Stand-in for the game server (not its real API): knows the game's own sounds that the plug-in names.
package com.hypixel.hytale.server.core.asset.type.soundevent.config;

import java.util.List;

public final class SoundEvent {

    private static final AssetMap ASSET_MAP = new AssetMap(List.of("SFX_Torch_Build", "SFX_Goblin_Lobber_Bomb_Death"));

    private SoundEvent() {}

    public static AssetMap getAssetMap() {
        return ASSET_MAP;
    }

    public static final class AssetMap {

        private final List<String> ids;

        private AssetMap(List<String> ids) {
            this.ids = ids;
        }

        /** -1 for a sound the server does not know. */
        public int getIndex(String id) {
            return ids.indexOf(id);
        }

        public String getId(int index) {
            return ids.get(index);
        }
    }
}
