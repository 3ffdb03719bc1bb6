// Stand-in for the game server (not its real API): the runner. It loads the plug-in that manifest.json names,
// starts one world with one player, and plays the player's actions read from standard input, one a line.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.model.config.Model;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.ModelComponent;
import com.hypixel.hytale.server.core.modules.entity.component.NPCMarkerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.modules.entity.player.PlayerInput;
import com.hypixel.hytale.server.core.modules.projectile.ProjectileModule;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PluginHost {

    private static final Pattern MAIN = Pattern.compile("\"Main\"\\s*:\\s*\"([^\"]+)\"");

    private final PrintStream out;
    private final JavaPlugin plugin;
    private final World world;
    private final Ref<EntityStore> player;

    public PluginHost(PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        String manifest;
        try (InputStream in = PluginHost.class.getResourceAsStream("/manifest.json")) {
            if (in == null) throw new IOException("no manifest.json on the class path");
            manifest = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher main = MAIN.matcher(manifest);
        if (!main.find()) throw new IOException("manifest.json names no Main");
        Class<? extends JavaPlugin> pluginClass = Class.forName(main.group(1)).asSubclass(JavaPlugin.class);
        HytaleLogger logger = new HytaleLogger(pluginClass.getSimpleName(), out);
        plugin = pluginClass.getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(logger));
        plugin.setup();
        plugin.start();
        world = new World(plugin.getEntityStoreRegistry().getSystems(), out);
        player = world.call(() -> store().addEntity(entityAt(0, 100, 0)
                .addComponent(PlayerInput.getComponentType(), new PlayerInput()), AddReason.SPAWN));
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        PluginHost host = new PluginHost(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) host.run(line);
        }
        host.shutdown();
    }

    /** Plays one action line; prints and returns what it shows, or a short error. */
    public String run(String line) {
        String[] words = line.trim().split("\\s+");
        String shown;
        try {
            if (words[0].equals("wait")) {
                Thread.sleep(Long.parseLong(words[1]));
                return "";
            }
            shown = world.call(() -> act(words));
        } catch (RuntimeException | InterruptedException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            shown = "error: " + line.trim() + ": " + cause;
        }
        if (!shown.isEmpty()) out.println(shown);
        return shown;
    }

    public void shutdown() {
        plugin.shutdown();
        world.stop();
    }

    private String act(String[] w) {
        switch (w[0]) {
            case "fill" -> {
                int[] a = ints(w, 1, 6);
                for (int x = Math.min(a[0], a[3]); x <= Math.max(a[0], a[3]); x++)
                    for (int y = Math.min(a[1], a[4]); y <= Math.max(a[1], a[4]); y++)
                        for (int z = Math.min(a[2], a[5]); z <= Math.max(a[2], a[5]); z++)
                            world.setBlock(x, y, z, BlockType.of(w[7]));
            }
            case "place" -> {
                int[] p = ints(w, 1, 3);
                store().invoke(player, new PlaceBlockEvent(new Vector3i(p[0], p[1], p[2]), new ItemStack(w[4], 1)));
                world.setBlock(p[0], p[1], p[2], BlockType.of(w[4]));
            }
            case "use" -> {
                int[] p = ints(w, 1, 3);
                store().invoke(player, new UseBlockEvent.Pre(world.getBlockType(p[0], p[1], p[2]),
                        new Vector3i(p[0], p[1], p[2]), player));
            }
            case "break" -> {
                int[] p = ints(w, 1, 3);
                BreakBlockEvent event = new BreakBlockEvent(world.getBlockType(p[0], p[1], p[2]), new Vector3i(p[0], p[1], p[2]));
                store().invoke(player, event);
                if (!event.isCancelled()) world.setBlock(p[0], p[1], p[2], BlockType.EMPTY);
            }
            case "player" -> {
                double[] p = doubles(w, 1);
                Vector3d position = store().getComponent(player, TransformComponent.getComponentType()).getPosition();
                position.x = p[0];
                position.y = p[1];
                position.z = p[2];
            }
            case "npc" -> {
                double[] p = doubles(w, 1);
                store().addEntity(entityAt(p[0], p[1], p[2])
                        .addComponent(NPCMarkerComponent.getComponentType(), new NPCMarkerComponent()), AddReason.SPAWN);
            }
            case "throw", "shoot" -> {
                double[] p = doubles(w, 2);
                Ref<EntityStore> projectile = store().addEntity(entityAt(p[0], p[1], p[2])
                        .addComponent(ProjectileModule.get().getProjectileComponentType(), new ProjectileModule.Projectile())
                        .addComponent(ModelComponent.getComponentType(), new ModelComponent(new Model(w[1], w[1]))), AddReason.SPAWN);
                if (w[0].equals("throw")) store().removeEntity(projectile, RemoveReason.REMOVE);
            }
            case "block" -> {
                int[] p = ints(w, 1, 3);
                String state = world.getBlockInteractionState(p[0], p[1], p[2]);
                return world.getBlockType(p[0], p[1], p[2]).getId() + (state != null ? " " + state : "");
            }
            case "blocks" -> {
                int[] a = ints(w, 1, 6);
                Map<String, Integer> counts = new TreeMap<>();
                for (int x = Math.min(a[0], a[3]); x <= Math.max(a[0], a[3]); x++)
                    for (int y = Math.min(a[1], a[4]); y <= Math.max(a[1], a[4]); y++)
                        for (int z = Math.min(a[2], a[5]); z <= Math.max(a[2], a[5]); z++)
                            counts.merge(world.getBlockType(x, y, z).getId(), 1, Integer::sum);
                List<String> shown = new ArrayList<>();
                counts.forEach((id, count) -> shown.add(id + "=" + count));
                return String.join(" ", shown);
            }
            case "entities" -> {
                List<String> shown = new ArrayList<>();
                for (Ref<EntityStore> ref : store().getEntities()) shown.add(describe(ref));
                return String.join("\n", shown);
            }
            default -> throw new IllegalArgumentException("unknown action");
        }
        return "";
    }

    /** Kind, model or item id × count, position and damage taken. */
    private String describe(Ref<EntityStore> ref) {
        Store<EntityStore> store = store();
        ItemComponent item = store.getComponent(ref, ItemComponent.getComponentType());
        ModelComponent model = store.getComponent(ref, ModelComponent.getComponentType());
        String kind = store.getComponent(ref, PlayerInput.getComponentType()) != null ? "player"
                : store.getComponent(ref, NPCMarkerComponent.getComponentType()) != null ? "npc"
                : item != null ? "item " + item.getItemStack().getItemId() + " x" + item.getItemStack().getQuantity()
                : model != null ? "projectile " + model.getModel().getModelAssetId() : "entity";
        Vector3d p = store.getComponent(ref, TransformComponent.getComponentType()).getPosition();
        return String.format("%s at %.1f %.1f %.1f damage %.1f", kind, p.x, p.y, p.z,
                store.getExternalData().getDamageTaken(ref));
    }

    private Store<EntityStore> store() {
        return world.getEntityStore().getStore();
    }

    private static Holder<EntityStore> entityAt(double x, double y, double z) {
        return new Holder<EntityStore>().addComponent(TransformComponent.getComponentType(),
                new TransformComponent(new Vector3d(x, y, z)));
    }

    private static int[] ints(String[] words, int from, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = Integer.parseInt(words[from + i]);
        return values;
    }

    private static double[] doubles(String[] words, int from) {
        return new double[] {Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2])};
    }
}
