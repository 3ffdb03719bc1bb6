package com.selvelor.dabomb;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DaBombTNTTest {

    @Test
    void usedTntIsLitAndExplodesWithItsTierAfterTheFuse() throws Exception {
        try (Host host = new Host()) {
            host.run("fill -4 0 -4 4 2 4 Rock_Stone", "fill 0 1 0 0 1 0 Block_DaBomb_TNT_Iron", "use 0 1 0");
            long lit = System.currentTimeMillis();
            assertEquals("Block_DaBomb_TNT_Iron lit", host.run("block 0 1 0"));

            host.awaitBlock("Empty", 0, 1, 0, 6000);
            assertTrue(System.currentTimeMillis() - lit >= 3800, "exploded before the 4 s fuse");
            assertEquals("Empty", host.run("block 3 1 0"));
            assertEquals("Rock_Stone", host.run("block 3 1 1"));
        }
    }

    @Test
    void brokenTntDropsItsBombItemAtTheBlockCentre() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 2 1 2 2 1 2 Block_DaBomb_TNT_Thorium", "break 2 1 2");

            assertEquals("Empty", host.run("block 2 1 2"));
            assertEquals(Map.of("Weapon_DaBomb_Bomb_Thorium", 1), host.items());
            assertTrue(host.run("entities").contains("item Weapon_DaBomb_Bomb_Thorium x1 at 2.5 1.5 2.5"));
        }
    }
}
