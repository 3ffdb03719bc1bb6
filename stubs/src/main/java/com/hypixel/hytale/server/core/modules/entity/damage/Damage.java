// Stand-in for the game server (not its real API).
package com.hypixel.hytale.server.core.modules.entity.damage;

public class Damage {

    private final float amount;

    /** The stand-in keeps only the amount. */
    public Damage(Source source, DamageCause cause, float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }

    /** Where damage comes from. */
    public interface Source {
    }

    /** Damage from the world itself, such as an explosion. */
    public static class EnvironmentSource implements Source {

        public EnvironmentSource(String type) {
        }
    }
}
