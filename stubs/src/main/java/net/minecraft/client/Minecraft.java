// Stand-in for Minecraft's net.minecraft.client.Minecraft: the integrated client, ticked and "rendered" as text.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    // The GUI of a 1920x1080 window at GUI scale 3.
    private static final int GUI_WIDTH = 640, GUI_HEIGHT = 360, RENDER_DISTANCE = 192, ENTITY_RANGE = 128;
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Map<Identifier, GuiLayer> guiLayers = new LinkedHashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private double mouseX = -1, mouseY = -1;

    public static Minecraft getInstance() {
        return instance;
    }

    // Host: joins the integrated client to the server level as the given player and runs the client registrations.
    public static Minecraft start(IEventBus modBus, ServerLevel level, ServerPlayer player) {
        Minecraft mc = instance = new Minecraft();
        mc.level = new ClientLevel(mc, level);
        mc.player = new LocalPlayer(mc.level, player);
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(mc.renderers));
        modBus.post(new RegisterGuiLayersEvent(mc.guiLayers));
        ServerGamePacketListenerImpl.clientSink = mc::receive;
        PacketDistributor.clientPlayer = () -> mc.player;
        return mc;
    }

    /**
     * Only sound, particle and title packets have an effect here; every other packet reaching the
     * client is dropped, unlike Minecraft, which handles each in its packet listener.
     */
    private void receive(Packet<?> packet) {
        if (packet instanceof ClientboundSoundPacket p) {
            soundManager.record(p.sound().location(), p.volume(), p.pitch());
        } else if (packet instanceof ClientboundLevelParticlesPacket p) {
            // Adds max(1, count) particles at the packet's exact point with zero velocity;
            // Minecraft instead scatters count particles by the packet's offsets and speed, and
            // for a count of 0 adds one particle moving by offset times speed.
            for (int i = 0; i < Math.max(1, p.count()); i++) level.addParticle(p.particle(), p.x(), p.y(), p.z(), 0, 0, 0);
        } else if (packet instanceof ClientboundSetTitleTextPacket p) {
            gui.setTitle(p.text());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket p) {
            gui.setSubtitle(p.text());
        } else if (packet instanceof ClientboundSetTitlesAnimationPacket p) {
            gui.setTimes(p.fadeIn(), p.stay(), p.fadeOut());
        }
    }

    /**
     * Always false in this stub; Minecraft reports true while a single-player game is paused, such
     * as behind the pause menu.
     */
    public boolean isPaused() {
        return false;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    /**
     * Passing null simply leaves no screen here, whereas Minecraft puts up the title screen when
     * no level is loaded and, for a dead player, the death screen.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(GUI_WIDTH, GUI_HEIGHT);
    }

    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
    }

    // Host: one client tick.
    public void tick() {
        if (player != null) player.mirror();
        if (screen != null) screen.tick();
        gui.tick();
        soundManager.tick();
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // Host: a left click (press and release) on the open screen, at GUI coordinates.
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (screen == null) return;
        screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
        if (screen != null) screen.mouseReleased(new MouseButtonEvent(x, y, 0));
    }

    /**
     * Only posts the logging-out event, leaving level, player and screen set, whereas Minecraft's
     * disconnect also unloads the level and clears the player.
     */
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    // Host: renders one frame and describes it, with the sounds and particles since the previous frame.
    public String frame() {
        List<String> out = new ArrayList<>();
        var angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(1, 0, 0, 0));
        var fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(1, FogType.NONE, 0, RENDER_DISTANCE));
        if (!fog.isCanceled()) fog = new ViewportEvent.RenderFog(1, FogType.NONE, 0, RENDER_DISTANCE);
        var colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(1, 0.62f, 0.75f, 1.0f));

        GuiGraphicsExtractor g = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        gui.render(g, font);
        for (GuiLayer layer : guiLayers.values()) layer.render(g, DeltaTracker.ONE);
        if (screen != null) screen.extractRenderState(g, (int) mouseX, (int) mouseY, 1);
        g.texts().forEach(t -> out.add("text " + t));
        if (g.tooltip() != null) out.add("tooltip " + g.tooltip());
        g.fills().forEach(f -> out.add("fill " + f));
        g.blits().forEach(b -> out.add("blit " + b));

        SubmitNodeStorage nodes = new SubmitNodeStorage();
        if (level != null) {
            Vec3 cam = gameRenderer.mainCamera().position();
            CameraRenderState camera = new CameraRenderState();
            AABB box = new AABB(cam.x - ENTITY_RANGE, cam.y - ENTITY_RANGE, cam.z - ENTITY_RANGE,
                    cam.x + ENTITY_RANGE, cam.y + ENTITY_RANGE, cam.z + ENTITY_RANGE);
            for (Entity e : level.getEntities(null, box, e -> renderers.containsKey(e.getType())))
                if (e.distanceToSqr(cam.x, cam.y, cam.z) <= ENTITY_RANGE * ENTITY_RANGE)
                    draw(renderers.get(e.getType()), e, cam, nodes, camera);
        }
        out.addAll(nodes.submitted());

        out.add(String.format(Locale.ROOT, "camera yaw %+.3f pitch %+.3f roll %+.3f", angles.getYaw(), angles.getPitch(), angles.getRoll()));
        out.add(String.format(Locale.ROOT, "fog near %.1f far %.1f colour %.3f %.3f %.3f", fog.getNearPlaneDistance(),
                fog.getFarPlaneDistance(), colour.getRed(), colour.getGreen(), colour.getBlue()));
        soundManager.played().forEach(s -> out.add("sound " + s));
        soundManager.clearPlayed();
        if (!particleEngine.counts().isEmpty()) {
            List<String> counts = new ArrayList<>();
            particleEngine.counts().forEach((id, n) -> counts.add(id + " " + n));
            out.add("particles " + String.join(", ", counts));
            particleEngine.clearCounts();
        }
        return String.join("\n", out) + "\n";
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> void draw(EntityRenderer<T, S> renderer, Entity entity,
                                                                             Vec3 cam, SubmitNodeStorage nodes, CameraRenderState camera) {
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) entity, state, 1f);
        PoseStack pose = new PoseStack();
        pose.translate(entity.getX() - cam.x, entity.getY() - cam.y, entity.getZ() - cam.z);
        renderer.submit(state, pose, nodes, camera);
    }
}
