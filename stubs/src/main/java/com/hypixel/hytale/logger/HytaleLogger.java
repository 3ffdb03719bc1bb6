// Stand-in for the game server (not its real API): a logger that prints each line with its level.
package com.hypixel.hytale.logger;

import java.io.PrintStream;
import java.util.logging.Level;

public class HytaleLogger {

    private final String name;
    private final PrintStream out;

    public HytaleLogger(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public Api at(Level level) {
        return new Api(level);
    }

    public final class Api {

        private final Level level;
        private Throwable cause;

        private Api(Level level) {
            this.level = level;
        }

        public Api withCause(Throwable cause) {
            this.cause = cause;
            return this;
        }

        public void log(String format, Object... args) {
            out.println("[" + level + "] [" + name + "] " + String.format(format, args)
                    + (cause != null ? " (" + cause + ")" : ""));
        }
    }
}
