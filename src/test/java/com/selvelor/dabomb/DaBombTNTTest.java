/*
 * Tests TNT blocks. Use lights them and they explode with their tier after a 4 s fuse, a bomb used
 * twice or chained still blasts once, and breaking one drops its bomb item.
 */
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
            // 3800 ms allows 200 ms of slack on the 4 s fuse.
            assertTrue(System.currentTimeMillis() - lit >= 3800, "exploded before the 4 s fuse");
            // Radius 3 reaches 3 1 0, at squared distance 9, but not 3 1 1, at squared distance
            // 10.
            assertEquals("Empty", host.run("block 3 1 0"));
            assertEquals("Rock_Stone", host.run("block 3 1 1"));
        }
    }

    @Test
    void litTntExplodesOnceWhenUsedAgainOrSetOffFirstInAChain() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 0 1 0 1 1 0 Block_DaBomb_TNT_Copper", "player 1 1.5 1.5", "use 0 1 0", "wait 500",
                    "use 1 1 0", "use 1 1 0");
            // The second TNT is used twice but may log its lighting only once.
            assertEquals(1, host.output().lines().filter(line -> line.contains("lit at [1,1,0]")).count());

            // The first bomb's blast chains the second at once; its own fuse then ends without a blast.
            host.run("wait 5000");
            assertEquals(2, host.output().lines().filter(line -> line.startsWith("sound SFX_Goblin_Lobber_Bomb_Death")).count());
            // Forty damage is two copper blasts of twenty each, taken by the player standing
            // beside both bombs.
            assertEquals(40.0, host.damage("player"));
        }
    }

    @Test
    void brokenTntDropsItsBombItemAtTheBlockCentre() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 2 1 2 2 1 2 Block_DaBomb_TNT_Thorium", "break 2 1 2");

            assertEquals("Empty", host.run("block 2 1 2"));
            assertEquals(Map.of("Weapon_DaBomb_Bomb_Thorium", 1), host.items());
            // The item lies at the centre of block 2 1 2, half a block in on each axis.
            assertTrue(host.run("entities").contains("item Weapon_DaBomb_Bomb_Thorium x1 at 2.5 1.5 2.5"));
        }
    }
}
