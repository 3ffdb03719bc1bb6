package com.selvelor.dabomb;

import com.hypixel.hytale.server.core.plugin.PluginHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** The plug-in loaded by the server stand-in the way the runner loads it, driven by the runner's action lines. */
final class Host implements AutoCloseable {

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final PluginHost server;

    Host() throws Exception {
        server = new PluginHost(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    String run(String... lines) {
        String shown = "";
        for (String line : lines) shown = server.run(line);
        return shown;
    }

    String output() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Polls until the condition holds, failing after timeoutMs. */
    void await(long timeoutMs, String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "\n" + output());
            Thread.sleep(20);
        }
    }

    void awaitBlock(String expected, int x, int y, int z, long timeoutMs) throws InterruptedException {
        await(timeoutMs, expected + " at " + x + " " + y + " " + z, () -> run("block " + x + " " + y + " " + z).equals(expected));
    }

    /** Dropped item id to count, from the runner's entity list; two stacks of one id fail. */
    Map<String, Integer> items() {
        Map<String, Integer> items = new TreeMap<>();
        for (String line : run("entities").split("\n")) {
            String[] w = line.split(" ");
            if (w[0].equals("item")) assertNull(items.put(w[1], Integer.parseInt(w[2].substring(1))), "two stacks: " + line);
        }
        return items;
    }

    /** How many explosions the plug-in logged at the block, e.g. "0, 1, 0". */
    long nukes(String at) {
        return output().lines().filter(line -> line.contains(" nuked ") && line.endsWith("at [" + at + "]")).count();
    }

    /** Damage taken by the entity whose line starts with the given kind. */
    double damage(String kind) {
        for (String line : run("entities").split("\n")) {
            if (line.startsWith(kind + " ")) return Double.parseDouble(line.substring(line.lastIndexOf(' ') + 1));
        }
        throw new AssertionError("no " + kind);
    }

    static void assertBetween(int min, int max, Integer actual) {
        assertTrue(actual != null && actual >= min && actual <= max, "expected " + min + "-" + max + ", got " + actual);
    }

    @Override
    public void close() {
        server.shutdown();
    }
}
