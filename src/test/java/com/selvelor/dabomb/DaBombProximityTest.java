package com.selvelor.dabomb;

import org.junit.jupiter.api.Test;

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
            assertTrue(System.currentTimeMillis() - placed >= 9900, "armed before 10 s");
            assertEquals(10, host.output().lines().filter(line -> line.equals("sound SFX_Torch_Build at 0.5 1.5 0.5")).count());
        }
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
            host.run("wait 700");
            assertEquals("Block_DaBomb_Proximity_Iron disarmed", host.run("block 0 1 0"));
            assertFalse(host.output().contains(" nuked "), host.output());

            host.run("break 0 1 0");
            assertEquals("Empty", host.run("block 0 1 0"));
            assertEquals(Map.of("Block_DaBomb_Proximity_Iron", 1), host.items());
        }
    }

    @Test
    void bombNotDisarmedIsNotTriggeredWhileArmingButExplodesAtOnceWhenBroken() throws Exception {
        try (Host host = new Host()) {
            host.run("place 0 1 0 Block_DaBomb_Proximity_Copper", "player 0.5 1 0.5", "wait 1000");
            assertEquals("Block_DaBomb_Proximity_Copper arming", host.run("block 0 1 0"));

            host.run("break 0 1 0");
            host.await(500, "the blast", () -> host.nukes("0, 1, 0") == 1);
            assertEquals(Map.of(), host.items());
            assertEquals(20.0, host.damage("player"));
        }
    }
}
