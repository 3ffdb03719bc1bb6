// Stand-in for the game server (not its real API).
package com.hypixel.hytale.server.core.asset.type.model.config;

public class Model {

    private final String modelAssetId;
    private final String model;

    public Model(String modelAssetId, String model) {
        this.modelAssetId = modelAssetId;
        this.model = model;
    }

    public String getModelAssetId() {
        return modelAssetId;
    }

    public String getModel() {
        return model;
    }
}
