// Stand-in for the game server (not its real API): the server's shared scheduler.
package com.hypixel.hytale.server.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class HytaleServer {

    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "HytaleServer-scheduler");
        thread.setDaemon(true);
        return thread;
    });

    private HytaleServer() {}
}
