/*
 * Tests how projectiles reach bombs. A thrown bomb explodes with its tier where it lands, an arrow
 * beside a TNT or inside a proximity bomb sets it off at once and is removed, and other
 * projectiles leave bombs alone.
 */
package com.selvelor.dabomb;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DaBombProjectileTest {

    @Test
    void thrownBombExplodesWithItsTierAtTheBlockItLandsIn() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 0 0 0 0 9 0 Rock_Stone", "throw Bomb_Thorium 0.5 10.3 0.5");
            // Thorium clears a radius of 4 below block 10: stone 6 to 9.
            host.await(1000, "the blast", () -> host.run("blocks 0 0 0 0 9 0").equals("Empty=4 Rock_Stone=6"));
        }
    }

    @Test
    void arrowBesideTntSetsItOffAtOnceAndIsRemoved() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 0 0 0 0 9 0 Rock_Stone", "fill 0 10 0 0 10 0 Block_DaBomb_TNT_Copper",
                    "shoot Arrow_Crude 1.5 10.5 0.5");
            // Empty=3 is the TNT cell plus two stone, the copper radius.
            host.await(1000, "the blast", () -> host.run("blocks 0 0 0 0 10 0").equals("Empty=3 Rock_Stone=8"));
            assertFalse(host.run("entities").contains("projectile"));
        }
    }

    @Test
    void arrowInProximityBombSetsItOffAtOnceAndIsRemoved() throws Exception {
        try (Host host = new Host()) {
            // The bomb is placed rather than filled and given 100 ms, so the arrow meets it while
            // it is still arming.
            host.run("fill 0 0 0 0 9 0 Rock_Stone", "place 0 10 0 Block_DaBomb_Proximity_Iron", "wait 100",
                    "shoot Arrow_Iron 0.5 10.5 0.5");
            // Four empty cells are the bomb's own and three stone, the iron radius.
            host.await(1000, "the blast", () -> host.run("blocks 0 0 0 0 10 0").equals("Empty=4 Rock_Stone=7"));
            assertFalse(host.run("entities").contains("projectile"));
        }
    }

    @Test
    void onlyArrowsSetOffBombsAndOnlyBombModelsExplode() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 0 0 0 0 9 0 Rock_Stone", "fill 0 10 0 0 10 0 Block_DaBomb_TNT_Copper",
                    "shoot Bomb_Copper_Arrow 0.5 10.5 1.5", "shoot Spear 1.5 10.5 0.5", "throw Rock_Projectile 0.5 11.2 0.5",
                    "wait 300");

            assertEquals("Block_DaBomb_TNT_Copper", host.run("block 0 10 0"));
            // Three projectiles are fired and two are expected to remain, and none may have set
            // off the TNT.
            assertEquals(2, host.run("entities").lines().filter(line -> line.startsWith("projectile")).count());
            assertFalse(host.output().contains(" nuked "), host.output());
        }
    }
}
