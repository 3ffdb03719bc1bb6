/*
 * Runs the plug-in in a Host and checks what an explosion does: its sound and damage reach, the
 * blocks it clears or spares, how bombs caught in a blast chain, what ores and trees drop, and the
 * radius each bomb id gives. Each test builds terrain with fill, sets bombs off by arrow, use or
 * throw, and then waits on logged nuke lines or on block counts.
 */
package com.selvelor.dabomb;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static com.selvelor.dabomb.Host.assertBetween;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DaBombBlockNukeTest {

    @Test
    void explosionPlaysItsSoundDamagesWithinRadiusAndClearsTheSphere() throws Exception {
        try (Host host = new Host()) {
            // The iron bomb's centre is 0.5 4.5 0.5, so the player stands 3.0 blocks away, on the
            // radius-3 edge, and the NPC stands 3.1 blocks away, just past it.
            host.run("fill -4 0 -4 4 8 4 Rock_Stone", "fill 0 4 0 0 4 0 Block_DaBomb_TNT_Iron",
                    "player 0.5 4.5 3.5", "npc 0.5 4.5 3.6", "shoot Arrow_Crude 0.5 5.5 0.5");
            host.await(1000, "the blast", () -> host.nukes("0, 4, 0") == 1);

            assertTrue(host.output().contains("sound SFX_Goblin_Lobber_Bomb_Death at 0.5 4.5 0.5"), host.output());
            // The fill covers 9 x 9 x 9 = 729 blocks, and a radius-3 sphere holds 123 of them,
            // which leaves 729 - 123 = 606 stone.
            assertEquals("Empty=123 Rock_Stone=606", host.run("blocks -4 0 -4 4 8 4"));
            assertEquals(32.0, host.damage("player"));
            assertEquals(0.0, host.damage("npc"));
        }
    }

    @Test
    void blastLeavesBedrockVoidAndOtherBombsWhichChainOnceEach() throws Exception {
        try (Host host = new Host()) {
            host.run("fill -6 0 -6 6 6 6 Rock_Stone", "fill 1 3 0 1 3 0 Bedrock", "fill -1 3 0 -1 3 0 Void_Rock",
                    "fill 0 3 0 0 3 0 Block_DaBomb_TNT_Iron",
                    // Both in the first blast and in each other's: each still goes off once.
                    "fill 0 3 -2 0 3 -3 Block_DaBomb_TNT_Copper",
                    // Out of the first blast, in the second link's.
                    "fill 0 3 -5 0 3 -5 Weapon_DaBomb_Bomb_Copper",
                    "shoot Arrow_Crude 0.5 4.5 0.5");
            // The wait is on the last link, the weapon bomb at z = -5. It is two blocks from the
            // copper bomb at z = -3 but five from the iron one.
            host.await(2000, "the chain", () -> host.nukes("0, 3, -5") == 1);

            // 123 blocks in the sphere, less the bedrock, the void block and the two bombs.
            assertEquals(1, host.nukes("0, 3, 0"), host.output());
            assertTrue(host.output().contains("nuked 119 blocks (ores: 0, logs: 0, charcoal: 0) at [0, 3, 0]"), host.output());
            assertEquals(1, host.nukes("0, 3, -2"));
            assertEquals(1, host.nukes("0, 3, -3"));
            String out = host.output();
            // The z = -5 blast must be logged after the z = -3 one, so it went off through the
            // chain and not in the first blast.
            assertTrue(out.indexOf("at [0, 3, -3]") < out.indexOf("at [0, 3, -5]"), out);
            assertEquals("Bedrock", host.run("block 1 3 0"));
            assertEquals("Void_Rock", host.run("block -1 3 0"));
        }
    }

    @Test
    void blastDropsOneStackPerOreTypeAndCollapsesTreesIntoLogsAndCharcoal() throws Exception {
        try (Host host = new Host()) {
            host.run("fill 0 1 0 0 1 0 Block_DaBomb_TNT_Iron", "fill 1 1 0 1 1 0 Ore_Iron_Stone",
                    "fill -1 1 0 -1 1 0 Ore_Iron_Stone", "fill 0 1 1 0 1 1 Ore_Copper_Stone",
                    // An oak reaching out of the sphere with its leaves, a birch stump and a redwood trunk.
                    "fill 2 1 0 2 6 0 Log_Oak", "fill 1 7 -1 3 7 1 Plant_Leaves_Oak", "fill -2 1 0 -2 1 0 Trunk_Birch",
                    "fill 0 1 -2 0 5 -2 Plant_Trunk_Redwood_B",
                    "shoot Arrow_Crude 0.5 2.5 0.5");
            host.await(1000, "the blast", () -> host.nukes("0, 1, 0") == 1);

            Map<String, Integer> items = host.items();
            // The six ids are two ores, three trunk kinds and charcoal. items() also fails on a
            // second stack of one id, so the two iron ore blocks must give a single stack.
            assertEquals(6, items.size(), items.toString());
            assertBetween(1, 3, items.get("Ore_Iron"));
            assertBetween(1, 3, items.get("Ore_Copper"));
            assertBetween(10, 30, items.get("Log_Oak"));
            assertBetween(10, 30, items.get("Trunk_Birch"));
            assertBetween(10, 30, items.get("Plant_Trunk_Redwood_B"));
            assertBetween(10, 20, items.get("Ingredient_Charcoal"));
            // The oak logs above y = 3 and all its leaves lie outside the sphere around 0 1 0 (at
            // 2 4 0 the squared distance is 4 + 9 = 13 > 9), yet all 3 x 7 x 3 = 63 blocks must be
            // empty.
            assertEquals("Empty=63", host.run("blocks 1 1 -1 3 7 1"));
            // Likewise all five redwood blocks go, though those at y = 4 and 5 lie outside the
            // sphere.
            assertEquals("Empty=5", host.run("blocks 0 1 -2 0 5 -2"));
        }
    }

    @Test
    void tierFollowsBlockWeaponProximityAndModelIds() throws Exception {
        try (Host host = new Host()) {
            // A stone column under each bomb: the blast clears the bomb and its radius of stone.
            String[] bombs = {"dabomb:Block_DaBomb_TNT_Copper", "Weapon_DaBomb_Bomb_Cobalt",
                "Block_DaBomb_TNT_Adamantite_State_Definitions_fireproof", "Block_DaBomb_Proximity_Thorium",
                "Block_DaBomb_TNT_Tin", "dabomb:Weapon_DaBomb_Bomb_Iron", "", ""};
            // Columns are 20 blocks apart, each with a bomb at y = 10 on stone from 0 to 9. The
            // two empty ids leave x = 120 and 140 bare for thrown bombs.
            for (int i = 0; i < bombs.length; i++) {
                int x = i * 20;
                host.run("fill " + x + " 0 0 " + x + " 9 0 Rock_Stone");
                if (!bombs[i].isEmpty()) host.run("fill " + x + " 10 0 " + x + " 10 0 " + bombs[i]);
            }
            // Arrows land one block beside the first five bombs (x = 0 to 80). The bomb at x = 100
            // is set off by use instead.
            for (int x = 0; x <= 80; x += 20) host.run("shoot Arrow_Crude " + (x + 1.5) + " 10.5 0.5");
            host.run("use 100 10 0", "throw Projectile_Bomb_Adamantite 120.5 10.3 0.5", "throw Bomb_Tin 140.5 10.3 0.5");

            // Each count includes y = 10, which is the bomb's cell or air, plus the cleared stone,
            // which equals the radius. For example, copper's Empty=3 is its cell and two stone.
            // Tin clears nothing as a block or when thrown.
            String[] expected = {"Empty=3 Rock_Stone=8", "Empty=5 Rock_Stone=6", "Empty=6 Rock_Stone=5",
                "Empty=5 Rock_Stone=6", "Block_DaBomb_TNT_Tin=1 Rock_Stone=10", "Empty=4 Rock_Stone=7",
                "Empty=6 Rock_Stone=5", "Empty=1 Rock_Stone=10"};
            // Only the x = 100 column, set off by use, is awaited. The others are then checked
            // once.
            host.await(6000, "all blasts", () -> host.run("blocks 100 0 0 100 10 0").equals(expected[5]));
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], host.run("blocks " + i * 20 + " 0 0 " + i * 20 + " 10 0"), bombs[i]);
            }
        }
    }
}
