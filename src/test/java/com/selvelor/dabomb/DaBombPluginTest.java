/*
 * Checks that the Host's server loads the plug-in and logs setup and start, that its use system
 * gets events by lighting an iron TNT, and that close logs shutdown.
 */
package com.selvelor.dabomb;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DaBombPluginTest {

    @Test
    void serverLoadsPluginFromManifestAndItsSystemsGetEvents() throws Exception {
        Host host = new Host();
        assertTrue(host.output().contains("DaBomb mod setup complete!"), host.output());
        assertTrue(host.output().contains("DaBomb mod started!"), host.output());

        host.run("fill 0 1 0 0 1 0 Block_DaBomb_TNT_Iron", "use 0 1 0");
        assertEquals("Block_DaBomb_TNT_Iron lit", host.run("block 0 1 0"));

        // The Host is closed by hand, not in a try, so its shutdown line can be read afterwards.
        host.close();
        assertTrue(host.output().contains("DaBomb mod shutting down..."), host.output());
    }
}
