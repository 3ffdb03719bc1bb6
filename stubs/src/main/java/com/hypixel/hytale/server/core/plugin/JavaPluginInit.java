// Stand-in for the game server (not its real API): what the server hands a plug-in it builds.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.logger.HytaleLogger;

public class JavaPluginInit {

    private final HytaleLogger logger;

    public JavaPluginInit(HytaleLogger logger) {
        this.logger = logger;
    }

    public HytaleLogger getLogger() {
        return logger;
    }
}
