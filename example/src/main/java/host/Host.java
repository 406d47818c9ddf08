/*
 * Plays the mod loader, KubeJS and the game around the Gatewaysjs mod in one process. run reads a
 * world folder and script paths from its arguments, constructs the mod on a new event bus, starts
 * a server, logs a player in and runs each script file in turn with the server bound as "server".
 * It then plays the first gate found in the overworld to its end and fails the others. It prints
 * what a client would show for every registered gateway and the payloads the player received, then
 * stops and restarts a server on the same folder to list the gateways that come back.
 */
package host;

import com.hp.gatewaysjs.Gatewaysjs;
import com.hp.gatewaysjs.kubejs.binding.GatewayAPI;
import com.hp.gatewaysjs.network.SyncDynamicGatewayMetadataPacket;
import com.hp.gatewaysjs.util.DynamicGatewayManager;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.shadowsoffire.apotheosis.Apotheosis;
import dev.shadowsoffire.gateways.GatewayObjects;
import dev.shadowsoffire.gateways.client.GatewayRenderer;
import dev.shadowsoffire.gateways.client.NormalGateClient;
import dev.shadowsoffire.gateways.entity.GatewayEntity;
import dev.shadowsoffire.gateways.gate.GatewayRegistry;
import dev.shadowsoffire.gateways.item.GatePearlItem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Does what NeoForge, KubeJS and the game would: loads the mod and its plugin, starts a server,
 * runs the server scripts, drives the gates they opened, shows what a client would, restarts.
 */
final class Host {
    private Host() {
    }

    /**
     * "--world DIR" takes the next argument as the world folder, and every other argument is a
     * script file or folder. Without --world a new temporary folder is used, and without scripts
     * the bundled example folder runs.
     */
    static void run(String[] args) throws Exception {
        Path world = null;
        List<Path> scripts = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--world")) {
                world = Path.of(args[++i]);
            } else {
                scripts.add(Path.of(args[i]));
            }
        }
        if (world == null) {
            world = Files.createTempDirectory("gatewaysjs-world");
        }
        if (scripts.isEmpty()) {
            scripts.add(Path.of("example/kubejs/server_scripts"));
        }

        section("Start: NeoForge constructs the mod, KubeJS loads its plugins");
        // The mod is constructed on this bus and payload registration is posted on it before any
        // server starts, in the order a loader would follow.
        IEventBus modBus = BusBuilder.builder().build();
        new Gatewaysjs(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        ScriptManager kubejs = new ScriptManager();
        Apotheosis.load();
        System.out.println("plugins: " + kubejs.plugins.stream().map(p -> p.getClass().getName()).collect(Collectors.toList()));
        System.out.println("bindings: " + kubejs.bindings.getBindings().keySet());

        section("Server start on " + world);
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        ServerPlayer player = server.login("Steve");
        player.setPos(0, 64, 0);
        System.out.println("gateways the registry holds: " + GatewayAPI.getAllGatewayIds());

        // The server is bound before the reload and the script runs, so scripts can reach it under
        // the name server.
        kubejs.bindings.add("server", server);
        kubejs.reload();
        for (Path script : scripts) {
            // A folder contributes only its .js files, sorted by path, so they run in name order;
            // a single path runs as given.
            List<Path> files = Files.isDirectory(script)
                    ? Files.list(script).filter(p -> p.toString().endsWith(".js")).sorted().collect(Collectors.toList())
                    : List.of(script);
            for (Path file : files) {
                section("Script " + file);
                kubejs.run(file);
            }
        }

        section("The game drives the gates the scripts opened");
        ServerLevel level = server.overworld();
        // The gates are collected once, after all scripts have run.
        List<GatewayEntity> gates = gates(level);
        for (int i = 0; i < gates.size(); i++) {
            GatewayEntity gate = gates.get(i);
            // Only the first gate is played through. Each pass spawns a wave, removes every living
            // entity that is not a player, and ticks the gate, until the gate completes or is
            // removed.
            if (i == 0) {
                while (!gate.isCompleted() && !gate.isRemoved()) {
                    gate.spawnWave();
                    // The entity list is copied first, so discarding does not change the list
                    // being streamed.
                    new ArrayList<>(level.getEntities()).stream().filter(e -> e instanceof LivingEntity && !(e instanceof ServerPlayer)).forEach(Entity::discard);
                    gate.tick();
                }
            } else {
                // Every other gate fails at once, as if its timer had run out.
                gate.onGateFailed(GatewayEntity.FailureReason.TIMER_EXPIRED);
            }
        }
        // Lists each dropped item with its count, name, any custom data tag and its height.
        System.out.println("items on the ground: " + level.getEntities().stream()
                .filter(e -> e instanceof net.minecraft.world.entity.item.ItemEntity)
                .map(e -> describe(((net.minecraft.world.entity.item.ItemEntity) e).getItem()) + " at y " + e.getY())
                .collect(Collectors.toList()));
        System.out.println("sounds played: " + level.getPlayedSounds().size());

        section("What Steve's client shows");
        // Fills a new creative tab through the pearl item, so the printed order is the order the
        // tab holds.
        BuildCreativeModeTabContentsEvent tab = new BuildCreativeModeTabContentsEvent(new CreativeModeTab());
        GatewayObjects.GATE_PEARL.fillItemCategory(tab.getTab(), tab);
        List<String> inTab = tab.getContents().stream().map(s -> GatePearlItem.getGate(s).getId().toString()).collect(Collectors.toList());
        System.out.println("creative tab, in order: " + inTab);
        // For each registered id, builds the pearl, its tooltip, a new gate entity and a boss bar
        // drawing, as a client would; the boss bar lines are whatever the graphics object
        // recorded.
        for (String id : GatewayAPI.getAllGatewayIds()) {
            ItemStack pearl = GatewayAPI.createPearlItem(id);
            List<Component> tooltip = new ArrayList<>();
            GatewayObjects.GATE_PEARL.appendHoverText(pearl, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
            GatewayEntity gate = GatewayRegistry.INSTANCE.getValue(ResourceLocation.parse(id)).createEntity(level, player);
            GuiGraphics graphics = new GuiGraphics();
            NormalGateClient.renderBossBar(gate, graphics, 400, 12, false);
            System.out.println(id + ":");
            System.out.println("  pearl name: " + pearl.getHoverName().getString() + ", in creative tab: " + inTab.contains(id));
            System.out.println("  tooltip: " + tooltip.stream().map(Component::getString).collect(Collectors.toList()));
            System.out.println("  entity texture: " + new GatewayRenderer().getTextureLocation(gate));
            graphics.drawn().forEach(line -> System.out.println("  boss bar: " + line));
        }

        section("What Steve received");
        // Counts received payloads per class name; the LinkedHashMap keeps the order in which each
        // type first arrived.
        Map<String, Long> counts = player.received.stream()
                .collect(Collectors.groupingBy(p -> p.getClass().getSimpleName(), java.util.LinkedHashMap::new, Collectors.counting()));
        System.out.println("payloads: " + counts);
        // Keeping the right-hand item in reduce yields the last metadata packet, or nothing if
        // none arrived.
        player.received.stream().filter(p -> p instanceof SyncDynamicGatewayMetadataPacket).reduce((a, b) -> b)
                .ifPresent(p -> System.out.println("last metadata packet: " + ((SyncDynamicGatewayMetadataPacket) p).entries()));

        section("Restart on the same world folder");
        server.stop();
        // Read after stop and before the second server starts, to show what the manager still
        // holds for that id between servers.
        System.out.println("after stop, display name of example:json_gate: " + DynamicGatewayManager.getDisplayName(ResourceLocation.parse("example:json_gate")));
        // The loop below prints every id the registry holds once this server has started, with its
        // type and display name.
        MinecraftServer again = new MinecraftServer(world);
        again.start();
        for (String id : GatewayAPI.getAllGatewayIds()) {
            System.out.println("came back: " + id + " (" + GatewayAPI.getGatewayType(id) + ", display name "
                    + DynamicGatewayManager.getDisplayName(ResourceLocation.parse(id)) + ")");
        }
        again.stop();
    }

    private static List<GatewayEntity> gates(ServerLevel level) {
        return level.getEntities().stream().filter(e -> e instanceof GatewayEntity).map(e -> (GatewayEntity) e).collect(Collectors.toList());
    }

    /**
     * The custom data tag is appended only when the stack has one.
     */
    private static String describe(ItemStack stack) {
        CustomData data = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        return stack.getCount() + "x " + stack.getHoverName().getString() + (data == null ? "" : " " + data.copyTag());
    }

    private static void section(String title) {
        System.out.println();
        System.out.println("== " + title);
    }
}
