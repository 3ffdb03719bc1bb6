// Stand-in for the game server (not its real API): blocks by position, one entity store, and the world's own
// thread, which every 50 ms runs the queued tasks and then ticks the ticking systems.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class World {

    private static final long TICK_MS = 50;

    private record Pos(int x, int y, int z) {}

    private final Map<Pos, BlockType> blocks = new HashMap<>();
    private final Map<Pos, String> interactionStates = new HashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final EntityStore entityStore;
    private final PrintStream out;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread worldThread = new Thread(task, "World");
        worldThread.setDaemon(true);
        return worldThread;
    });

    public World(List<ISystem<EntityStore>> systems, PrintStream out) {
        this.entityStore = new EntityStore(this, systems);
        this.out = out;
        thread.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    public BlockType getBlockType(int x, int y, int z) {
        return blocks.getOrDefault(new Pos(x, y, z), BlockType.EMPTY);
    }

    /** True when the block changed; a changed block loses its interaction state. */
    public boolean setBlock(int x, int y, int z, BlockType blockType) {
        Pos pos = new Pos(x, y, z);
        if (getBlockType(x, y, z).getId().equals(blockType.getId())) return false;
        if (blockType == BlockType.EMPTY) blocks.remove(pos);
        else blocks.put(pos, blockType);
        interactionStates.remove(pos);
        return true;
    }

    public void setBlockInteractionState(Vector3i position, BlockType blockType, String state) {
        interactionStates.put(new Pos(position.getX(), position.getY(), position.getZ()), state);
    }

    public String getBlockInteractionState(int x, int y, int z) {
        return interactionStates.get(new Pos(x, y, z));
    }

    /** Every chunk is loaded in the stand-in. */
    public WorldChunk getChunkIfLoaded(long index) {
        return new WorldChunk(this);
    }

    /** The stand-in has no block physics to update. */
    public void performBlockUpdate(int x, int y, int z) {
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the task on the world's thread and waits for its result. */
    public <T> T call(Supplier<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        execute(() -> {
            try {
                result.complete(task.get());
            } catch (RuntimeException e) {
                result.completeExceptionally(e);
            }
        });
        return result.join();
    }

    public void print(String line) {
        out.println(line);
    }

    public void stop() {
        thread.shutdownNow();
    }

    private void tick() {
        // Tasks queued while these run wait for the next tick.
        for (int n = tasks.size(); n > 0; n--) {
            try {
                tasks.poll().run();
            } catch (RuntimeException e) {
                print("[SEVERE] [World] task failed: " + e);
            }
        }
        try {
            entityStore.getStore().tick(TICK_MS / 1000f);
        } catch (RuntimeException e) {
            print("[SEVERE] [World] tick failed: " + e);
        }
    }
}
