/*
 * Tests the proximity bomb from start to end: ten seconds of arming with a beep each second, a
 * trigger by a creature but not by items or projectiles, a half-second fuse, disarming by use, and
 * breaking. One test drives DaBombProximityTickSystem directly on two worlds to check that a
 * world's bombs run once per tick slot.
 */
package com.selvelor.dabomb;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DaBombProximityTest {

    @Test
    void placedBombBeepsEachSecondWhileArmingAndArmsAfterTenSeconds() throws Exception {
        try (Host host = new Host()) {
            host.run("place 0 1 0 Block_DaBomb_Proximity_Copper");
            long placed = System.currentTimeMillis();
            host.awaitBlock("Block_DaBomb_Proximity_Copper arming", 0, 1, 0, 1500);

            host.awaitBlock("Block_DaBomb_Proximity_Copper armed", 0, 1, 0, 11500);
            // 9900 ms leaves 100 ms of slack on the 10 s arming time, and the ten beeps are one
            // per second of it.
            assertTrue(System.currentTimeMillis() - placed >= 9900, "armed before 10 s");
            assertEquals(10, host.output().lines().filter(line -> line.equals("sound SFX_Torch_Build at 0.5 1.5 0.5")).count());
        }
    }

    @Test
    void eachWorldRunsItsBombsOnceATickWhileAnotherWorldTicksAlongside() throws Exception {
        // This test is built without a Host, so it alone decides when each world ticks.
        DaBombProximityTickSystem system = new DaBombProximityTickSystem(new HytaleLogger("DaBombPlugin", System.out));
        World first = new World(List.of(), System.out), second = new World(List.of(), System.out);
        BlockType bomb = BlockType.of("Block_DaBomb_Proximity_Copper");
        first.setBlock(0, 1, 0, bomb);
        // The manager is told of the bomb as a placement would tell it, so it holds state for this
        // position.
        DaBombProximityManager.onPlaced(first, 0, 1, 0, bomb.getId());
        try {
            // A first round loads what the calls need, so that the round below fits in one 50 ms tick.
            tick(system, first);
            tick(system, second);
            // In a fresh tick the two worlds' entities tick in turn: the first world's bomb runs once,
            // so the state set in between stays.
            long window = System.nanoTime() / 50_000_000;
            while (System.nanoTime() / 50_000_000 == window) Thread.onSpinWait();
            tick(system, first);
            // This state survives only if the third call does not run the first world's bomb again
            // within the slot.
            first.setBlockInteractionState(new Vector3i(0, 1, 0), bomb, "seen");
            tick(system, second);
            tick(system, first);
            assertEquals("seen", first.getBlockInteractionState(0, 1, 0));
        } finally {
            // The manager is called statically, so its record of this bomb is removed in finally
            // even when an assertion fails. This keeps it from reaching later tests.
            DaBombProximityManager.remove(first, 0, 1, 0);
            first.stop();
            second.stop();
        }
    }

    /** One entity of the world ticks, as the server calls a ticking system once per entity. */
    private static void tick(DaBombProximityTickSystem system, World world) {
        Store<EntityStore> store = world.getEntityStore().getStore();
        // Query.any() puts every entity in one chunk, and the system is called only at index 0
        // with a 0.05 s step, as one entity's call in a tick.
        store.forEachChunk(Query.any(), (chunk, buffer) -> system.tick(0.05f, 0, chunk, store, buffer));
    }

    @Test
    void armedBombIgnoresItemsAndProjectilesButGoesOffForACreature() throws Exception {
        try (Host host = new Host()) {
            host.run("place 0 1 0 Block_DaBomb_Proximity_Iron");
            host.awaitBlock("Block_DaBomb_Proximity_Iron armed", 0, 1, 0, 11500);
            // A bomb item drops a block above it, and a stone projectile sticks in it.
            host.run("fill 0 2 0 0 2 0 Block_DaBomb_TNT_Copper", "break 0 2 0", "shoot Pebble 0.5 1.5 0.5", "wait 300");
            assertEquals("Block_DaBomb_Proximity_Iron armed", host.run("block 0 1 0"));

            host.run("npc 0.5 1 0.5");
            host.awaitBlock("Block_DaBomb_Proximity_Iron triggered", 0, 1, 0, 500);
            long triggered = System.currentTimeMillis();
            host.awaitBlock("Empty", 0, 1, 0, 1500);
            // 400 ms leaves 100 ms of slack on the 0.5 s fuse of a triggered bomb.
            assertTrue(System.currentTimeMillis() - triggered >= 400, "exploded before the 0.5 s fuse");
            assertEquals(32.0, host.damage("npc"));
        }
    }

    @Test
    void usingATriggeredBombDisarmsItSoItCanBeBrokenAndPickedUp() throws Exception {
        try (Host host = new Host()) {
            host.run("place 0 1 0 Block_DaBomb_Proximity_Iron");
            host.awaitBlock("Block_DaBomb_Proximity_Iron armed", 0, 1, 0, 11500);
            host.run("player 0.5 1 0.5");
            host.awaitBlock("Block_DaBomb_Proximity_Iron triggered", 0, 1, 0, 500);

            host.run("use 0 1 0");
            assertEquals("Block_DaBomb_Proximity_Iron disarmed", host.run("block 0 1 0"));
            // 700 ms runs past the 0.5 s fuse, so the disarmed bomb has outlived it.
            host.run("wait 700");
            assertEquals("Block_DaBomb_Proximity_Iron disarmed", host.run("block 0 1 0"));
            assertFalse(host.output().contains(" nuked "), host.output());

            host.run("break 0 1 0");
            assertEquals("Empty", host.run("block 0 1 0"));
            // Broken while disarmed, the bomb drops itself as a block item and does not explode.
            assertEquals(Map.of("Block_DaBomb_Proximity_Iron", 1), host.items());
        }
    }

    @Test
    void bombNotDisarmedIsNotTriggeredWhileArmingButExplodesAtOnceWhenBroken() throws Exception {
        try (Host host = new Host()) {
            // The player stands on the copper bomb for a second, long before it arms.
            host.run("place 0 1 0 Block_DaBomb_Proximity_Copper", "player 0.5 1 0.5", "wait 1000");
            assertEquals("Block_DaBomb_Proximity_Copper arming", host.run("block 0 1 0"));

            host.run("break 0 1 0");
            host.await(500, "the blast", () -> host.nukes("0, 1, 0") == 1);
            // Breaking a bomb that was not disarmed drops nothing. 20 is a copper blast's damage,
            // as in the TNT chain test.
            assertEquals(Map.of(), host.items());
            assertEquals(20.0, host.damage("player"));
        }
    }
}
