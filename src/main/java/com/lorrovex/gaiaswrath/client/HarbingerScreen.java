/*
 * Shows a top-down map of the loaded client world with a control column beside it, and sends a
 * summon request for a disaster to the server. init lays out the map square and the buttons,
 * creates the map texture on first use and fills it through rebuildMap. Mouse input places a
 * target, pans the view with a right-drag and zooms with the wheel. The texture is redrawn only on
 * release, zoom change or recenter, while markers are recomputed from the center every frame. The
 * selection lives in instance fields seeded from static last-cast fields, which summon writes
 * back.
 */
package com.lorrovex.gaiaswrath.client;

import com.lorrovex.gaiaswrath.GaiasWrath;
import com.lorrovex.gaiaswrath.core.DisasterType;
import com.lorrovex.gaiaswrath.core.DisasterTypes;
import com.lorrovex.gaiaswrath.core.Tier;
import com.lorrovex.gaiaswrath.network.ModNetwork;
import com.lorrovex.gaiaswrath.network.SummonDisasterPayload;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * Harbinger's Scepter screen: a top-down map showing block colors and elevation shading (computed
 * straight from loaded client chunks), with disaster markers drawn over it. Pick a disaster type,
 * tier and intensity, left-click to place the target, then summon.
 */
public class HarbingerScreen extends Screen {
    /**
     * Registered with the texture manager in init, drawn by blit each frame and released in
     * removed.
     */
    private static final Identifier MAP_TEXTURE = GaiasWrath.id("scepter_map");
    /**
     * The texture is square, so at a zoom of 2 it spans 512 by 512 blocks.
     */
    private static final int MAP_PIXELS = 256;
    /**
     * Indexed by zoomIndex; the scroll handler only steps between neighbouring entries.
     */
    private static final int[] ZOOMS = {1, 2, 4}; // blocks per map pixel

    /** Rough footprint radius (blocks) per type for tiers 1, 2, 3, 4, 5, 6 -- for the preview ring. */
    private static final Map<String, float[]> RADIUS_PREVIEW = Map.ofEntries(
            Map.entry("earthquake", new float[] {20, 38, 70, 120, 190, 280}),
            Map.entry("tsunami", new float[] {30, 45, 70, 100, 135, 175}),
            Map.entry("tornado", new float[] {12, 21, 33, 48, 69, 96}),
            Map.entry("hurricane", new float[] {110, 150, 200, 250, 310, 390}),
            Map.entry("flood", new float[] {22, 34, 52, 76, 105, 145}),
            Map.entry("volcano", new float[] {10, 22, 40, 65, 100, 150}),
            Map.entry("meteor", new float[] {12, 24, 50, 100, 180, 320}),
            Map.entry("impact", new float[] {12, 24, 50, 100, 180, 320}),
            Map.entry("meteor_shower", new float[] {40, 60, 90, 120, 160, 200}),
            Map.entry("sandstorm", new float[] {40, 60, 90, 130, 180, 240}),
            Map.entry("blizzard", new float[] {50, 80, 110, 150, 200, 260}),
            Map.entry("avalanche", new float[] {16, 16, 22, 32, 44, 60}),
            Map.entry("landslide", new float[] {16, 16, 22, 32, 44, 60}),
            Map.entry("wildfire", new float[] {16, 24, 32, 40, 48, 56}),
            Map.entry("thunderstorm", new float[] {40, 70, 100, 140, 190, 250}),
            Map.entry("hailstorm", new float[] {40, 60, 90, 120, 160, 200}),
            Map.entry("sinkhole", new float[] {2, 3.5f, 6, 10, 15, 22}));

    /** Last summoned config, remembered for quick re-casts. */
    private static String lastType = "tornado";
    /**
     * These are static, so they outlive the screen; summon copies the sent settings here and the
     * next screen's field initializers read them back.
     */
    private static int lastTier = 4;
    private static boolean lastWarning = false;
    private static double lastIntensity = 0.5;

    /**
     * Null before the first init and after removed; init treats null as a first open and centers
     * the map on the player only then.
     */
    private DynamicTexture texture;
    /** Blocks per map pixel, as an index into {@link #ZOOMS}. */
    private int zoomIndex = 1;
    /**
     * World X/Z shown at the middle of the map, that is at map pixel 128.
     */
    private double centerX, centerZ;

    /**
     * Null until a target is placed; both are always set together, and summon falls back to the
     * player's block when they are unset.
     */
    private Integer targetX, targetZ;
    /**
     * Screen rectangle of the map, recomputed in init and used by every coordinate conversion.
     */
    private int mapX, mapY, mapSize;
    /**
     * Set by a right-press on the map and cleared on right-release; drags move the center only
     * while it is set.
     */
    private boolean panning;
    private double panDistance;

    /**
     * Starts from the last cast, so reopening the screen keeps the previous choices.
     */
    private String selectedType = lastType;
    private int selectedTier = lastTier;
    private boolean warning = lastWarning;
    private double intensity = lastIntensity;

    /**
     * Rebuilt by each init, which runs again on every resize.
     */
    private final List<Button> typeButtons = new ArrayList<>();
    /** Type order parallel to {@link #typeButtons}. */
    private final List<DisasterType> typeOrder = new ArrayList<>();

    /**
     * Holds the seven tier buttons; index i is tier i + 1, as refreshLabels expects.
     */
    private final List<Button> tierButtons = new ArrayList<>();
    private Button warningButton;

    /** Opens the scepter screen for the local player. */
    public static void open() {
        // Always builds a new instance, so each open starts from the static last-cast settings.
        Minecraft.getInstance().setScreenAndShow(new HarbingerScreen());
    }

    protected HarbingerScreen() {
        super(Component.translatable("gaiaswrath.scepter.title"));
    }

    @Override
    protected void init() {
        // The texture is still set on a re-init after a resize, so this check keeps the panned
        // view instead of snapping back to the player.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null && texture == null) {
            centerX = player.getX();
            centerZ = player.getZ();
        }
        // The map fits both the free height and the width left after a 230 pixel control column,
        // but never goes below 96; for example, on a 480 by 270 screen that is min(226, 250) =
        // 226.
        this.mapSize = Math.max(96, Math.min(this.height - 44, this.width - 230));
        this.mapX = 10;
        this.mapY = 24;
        // The control column starts 10 pixels right of the map and runs to 10 pixels before the
        // right edge.
        int px = mapX + mapSize + 10;
        int pw = this.width - px - 10;
        int y = mapY;

        // Disaster types, 2 columns, built from the current registry.
        typeButtons.clear();
        // Cleared so the two lists stay parallel and hold only the buttons of this layout.
        typeOrder.clear();
        tierButtons.clear();
        // Two columns with a 4 pixel gap between them.
        int colW = (pw - 4) / 2;
        int i = 0;
        for (DisasterType t : DisasterTypes.all()) {
            // Fills row by row: entry 3 goes to the right column of the second row, 15 pixels
            // below the first.
            int bx = px + (i % 2) * (colW + 4);
            int by = y + (i / 2) * 15;
            Button b = Button.builder(t.displayName(), btn -> {
                        selectedType = t.id();
                        refreshLabels();
                    })
                    .bounds(bx, by, colW, 14)
                    .build();
            typeButtons.add(b);
            typeOrder.add(t);
            addRenderableWidget(b);
            i++;
        }
        // (i + 1) / 2 rounds the row count up, so 17 types give 9 rows, 135 pixels, plus a 16
        // pixel gap that the tier summary text uses.
        y += ((i + 1) / 2) * 15 + 16;

        // Tier row (I-VII).
        int tw = (pw - 18) / 7;
        // Seven buttons with 3 pixel gaps fill the column width; tier 7 has no entry in
        // RADIUS_PREVIEW and is handled by previewRadius as an overshoot.
        for (int t = 1; t <= 7; t++) {
            // A final copy, because the lambda cannot capture the changing loop variable.
            final int level = t;
            Button b = Button.builder(Component.literal(roman(t)), btn -> {
                        selectedTier = level;
                        refreshLabels();
                    })
                    .bounds(px + (t - 1) * (tw + 3), y, tw, 16)
                    .build();
            tierButtons.add(b);
            addRenderableWidget(b);
        }
        // Leaves room below the tier row before the slider.
        y += 32;

        // Intensity slider (0-100% -> sub-level within tier).
        addRenderableWidget(new AbstractSliderButton(px, y, pw, 16, Component.empty(), intensity) {
            {
                // Sets the label at build time, because the slider is built with an empty message.
                updateMessage();
            }

            @Override
            protected void updateMessage() {
                // Shows the value as a whole percent, so 0.375 reads as 38.
                setMessage(Component.translatable("gaiaswrath.scepter.intensity", Math.round(value * 100)));
            }

            @Override
            protected void applyValue() {
                // Keeps the 0 to 1 slider value, which previewRadius and summon read.
                intensity = value;
            }
        });
        y += 20;

        // Evacuation warning toggle.
        warningButton = addRenderableWidget(Button.builder(Component.empty(), btn -> {
                    // Flips the flag and relabels the button; the flag is only sent when
                    // summoning.
                    warning = !warning;
                    refreshLabels();
                })
                .bounds(px, y, pw, 16)
                .build());
        y += 20;

        // Center map on player / target the player's position.
        addRenderableWidget(Button.builder(Component.translatable("gaiaswrath.scepter.center"), btn -> {
                    LocalPlayer p = Minecraft.getInstance().player;
                    if (p != null) {
                        // Recenters on the player and redraws the texture at once, since no drag
                        // release will follow.
                        centerX = p.getX();
                        centerZ = p.getZ();
                        rebuildMap();
                    }
                })
                .bounds(px, y, pw / 2 - 2, 16)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("gaiaswrath.scepter.here"), btn -> {
                    LocalPlayer p = Minecraft.getInstance().player;
                    if (p != null) {
                        // Targets the player's block, the same place summon uses when no target is
                        // set.
                        targetX = p.getBlockX();
                        targetZ = p.getBlockZ();
                    }
                })
                .bounds(px + pw / 2 + 2, y, pw / 2 - 2, 16)
                .build());

        // Summon button at the bottom.
        addRenderableWidget(Button.builder(Component.translatable("gaiaswrath.scepter.summon")
                        .withStyle(ChatFormatting.BOLD, ChatFormatting.RED), btn -> summon())
                .bounds(px, this.height - 30, pw, 20)
                .build());

        // (Re)create the map texture.
        if (texture == null) {
            // Created once per screen life at the fixed 256 by 256 size and bound to MAP_TEXTURE
            // so the blit can find it.
            texture = new DynamicTexture(() -> "gaiaswrath_scepter_map", MAP_PIXELS, MAP_PIXELS, true);
            Minecraft.getInstance().getTextureManager().register(MAP_TEXTURE, texture);
        }
        // Runs on every init to fill the texture; refreshLabels comes last because it needs the
        // warning button to exist.
        rebuildMap();
        refreshLabels();
    }

    /**
     * Tiers above 6 show the skull glyph, which only tier 7 reaches from the tier row.
     */
    private static String roman(int t) {
        return switch (t) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            default -> "☠";
        };
    }

    /**
     * Marks the selected type with an arrow in bold yellow and the selected tier in brackets, bold
     * and underlined, in its tier colour; it relies on typeOrder matching typeButtons index for
     * index.
     */
    private void refreshLabels() {
        for (int i = 0; i < typeButtons.size(); i++) {
            var t = typeOrder.get(i);
            var name = t.displayName();
            typeButtons.get(i).setMessage(t.id().equals(selectedType)
                    ? Component.literal("▶ ").append(name).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                    : name);
        }
        for (int i = 0; i < tierButtons.size(); i++) {
            Tier tier = Tier.of(i + 1);
            MutableComponent label = Component.literal(roman(i + 1)).withStyle(tier.color());
            if (i + 1 == selectedTier) {
                label = Component.literal("[" + roman(i + 1) + "]").withStyle(tier.color(), ChatFormatting.BOLD, ChatFormatting.UNDERLINE);
            }
            tierButtons.get(i).setMessage(label);
        }
        // Skipped while the warning toggle has not been built.
        if (warningButton != null) {
            warningButton.setMessage(Component.translatable(warning
                    ? "gaiaswrath.scepter.warning_on" : "gaiaswrath.scepter.warning_off"));
        }
    }

    private int zoom() {
        return ZOOMS[zoomIndex];
    }

    /** Recomputes the map texture from the client world at the current center and zoom. */
    private void rebuildMap() {
        ClientLevel level = Minecraft.getInstance().level;
        // Does nothing without a loaded level or texture, so the map keeps its last image.
        if (level == null || texture == null) {
            return;
        }
        NativeImage img = texture.getPixels();
        if (img == null) {
            return;
        }
        // Top-left world corner of the map; for example, centerX 100.7 at zoom 2 gives 100 - 256 =
        // -156, and pixel px samples block -156 + 2 * px.
        int z = zoom();
        int ox = Mth.floor(centerX) - MAP_PIXELS / 2 * z;
        int oz = Mth.floor(centerZ) - MAP_PIXELS / 2 * z;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Holds the surface height of the row just north for each column, or Integer.MIN_VALUE
        // where that row was unloaded.
        int[] prevRow = new int[MAP_PIXELS];
        // Starts at row -1 only to fill prevRow, so the top visible row also gets shading; row -1
        // is never drawn.
        for (int py = -1; py < MAP_PIXELS; py++) {
            for (int px = 0; px < MAP_PIXELS; px++) {
                int wx = ox + px * z;
                int wz = oz + py * z;
                // Unloaded columns stay dark grey, and their MIN_VALUE height turns off shading
                // for the pixel south of them.
                int h = Integer.MIN_VALUE;
                int color = 0xFF1E1E1E;
                // The arithmetic shift gives chunk coordinates that also work for negatives: block
                // -1 lies in chunk -1.
                if (level.hasChunk(wx >> 4, wz >> 4)) {
                    // WORLD_SURFACE gives the Y above the top block, so subtracting 1 lands on
                    // that block.
                    h = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz) - 1;
                    pos.set(wx, h, wz);
                    BlockState state = level.getBlockState(pos);
                    // Walk down past blocks without a map color (at most 8 blocks).
                    var mapColor = state.getMapColor(level, pos);
                    int guard = 0;
                    // The guard allows at most eight steps down and the loop stops at the level's
                    // lowest Y, so a tall colourless column cannot stall the redraw.
                    while (mapColor == MapColor.NONE && h > level.getMinY() && guard++ < 8) {
                        pos.move(0, -1, 0);
                        h--;
                        state = level.getBlockState(pos);
                        mapColor = state.getMapColor(level, pos);
                    }
                    // Elevation shading: brighten/darken against the previous (more-northern) row.
                    MapColor.Brightness b = MapColor.Brightness.NORMAL;
                    // A pixel higher than its northern neighbour is drawn bright and a lower one
                    // dark, which gives the relief look.
                    if (py >= 0 && prevRow[px] != Integer.MIN_VALUE) {
                        if (h > prevRow[px]) {
                            b = MapColor.Brightness.HIGH;
                        } else if (h < prevRow[px]) {
                            b = MapColor.Brightness.LOW;
                        }
                    }
                    // Fluids ignore the height comparison and alternate between two brightnesses
                    // by pixel parity.
                    if (!state.getFluidState().isEmpty()) {
                        // Fluids get a checkerboard dither instead of elevation shading.
                        b = ((px + py) & 1) == 0 ? MapColor.Brightness.NORMAL : MapColor.Brightness.HIGH;
                    }
                    color = mapColor.calculateARGBColor(b);
                    // A colour with zero alpha, as when the walk found no map colour within eight
                    // blocks, is drawn like unloaded ground.
                    if ((color & 0xFF000000) == 0) {
                        color = 0xFF1E1E1E; // NONE -> unloaded-looking
                    }
                }
                if (py >= 0) {
                    img.setPixel(px, py, color);
                }
                // Recorded even for row -1, since that row exists only to seed these heights.
                prevRow[px] = h;
            }
        }
        // Sends the finished pixels to the GPU; without this the blit shows the old image.
        texture.upload();
    }

    // ================= coordinates =================

    private boolean overMap(double mx, double my) {
        // Half-open bounds, so the pixel at mapX + mapSize is already outside.
        return mx >= mapX && my >= mapY && mx < mapX + mapSize && my < mapY + mapSize;
    }

    /**
     * Screen pixel to map pixel to blocks, relative to the center: with mapSize 226, mx = mapX +
     * 113 gives map pixel 128 and therefore centerX, and the right edge gives centerX + 128 *
     * zoom.
     */
    private double worldX(double mx) {
        return centerX + ((mx - mapX) / mapSize * (double) MAP_PIXELS - MAP_PIXELS / 2.0) * zoom();
    }

    private double worldZ(double my) {
        return centerZ + ((my - mapY) / mapSize * (double) MAP_PIXELS - MAP_PIXELS / 2.0) * zoom();
    }

    /**
     * Inverse of worldX, used to place markers in screen pixels.
     */
    private float screenX(double wx) {
        return (float) (mapX + ((wx - centerX) / zoom() + MAP_PIXELS / 2.0) / MAP_PIXELS * mapSize);
    }

    private float screenY(double wz) {
        return (float) (mapY + ((wz - centerZ) / zoom() + MAP_PIXELS / 2.0) / MAP_PIXELS * mapSize);
    }

    // ================= input =================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean outsideAndDoubleClick) {
        // The map handler goes first and the widgets get the event only if it declines; the
        // control column lies outside the map, so they do not compete.
        return onClicked(event.x(), event.y(), event.button()) || super.mouseClicked(event, outsideAndDoubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return onDragged(event.x(), event.y(), event.button(), dx, dy) || super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return onReleased(event.x(), event.y(), event.button()) || super.mouseReleased(event);
    }

    /**
     * A left click on the map places the target at the floored block and plays a click at pitch
     * 1.4; a right press only starts a pan.
     */
    private boolean onClicked(double mx, double my, int button) {
        if (overMap(mx, my)) {
            if (button == 0) { // left: place target
                targetX = Mth.floor(worldX(mx));
                targetZ = Mth.floor(worldZ(my));
                Minecraft.getInstance().getSoundManager()
                        .play(SimpleSoundInstance.forUI(
                                SoundEvents.UI_BUTTON_CLICK, 1.4f));
                return true;
            }
            if (button == 1) { // right-drag: pan
                panning = true;
                panDistance = 0;
                return true;
            }
        }
        return false;
    }

    private boolean onDragged(double mx, double my, int button, double dx, double dy) {
        if (panning && button == 1) {
            // Screen pixels to blocks: with mapSize 128 and zoom 2 each dragged pixel moves 4
            // blocks; subtracting makes the ground follow the cursor.
            double scale = (double) MAP_PIXELS / mapSize * zoom();
            // Markers follow the new center at once, but the texture is only redrawn in
            // onReleased.
            centerX -= dx * scale;
            centerZ -= dy * scale;
            panDistance += Math.abs(dx) + Math.abs(dy);
            return true;
        }
        return false;
    }

    private boolean onReleased(double mx, double my, int button) {
        if (panning && button == 1) {
            panning = false;
            // One full redraw per pan instead of one per drag event.
            rebuildMap();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        if (overMap(mx, my) && vAmount != 0) {
            // Scrolling down raises the index, meaning more blocks per pixel, which zooms out; the
            // clamp keeps it within the three ZOOMS entries.
            int next = Mth.clamp(zoomIndex + (vAmount < 0 ? 1 : -1), 0, ZOOMS.length - 1);
            if (next != zoomIndex) {
                zoomIndex = next;
                rebuildMap();
            }
            // The event is consumed over the map even at a zoom limit, so it never reaches the
            // widgets.
            return true;
        }
        return super.mouseScrolled(mx, my, hAmount, vAmount);
    }

    // ================= rendering =================

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        super.extractRenderState(graphics, mouseX, mouseY, a);
        graphics.centeredText(this.font, this.title, this.width / 2, 8, 0xFFFFD27A);

        // Map frame + texture.
        graphics.fill(mapX - 2, mapY - 2, mapX + mapSize + 2, mapY + mapSize + 2, 0xFF000000);
        graphics.fill(mapX - 1, mapY - 1, mapX + mapSize + 1, mapY + mapSize + 1, 0xFF8A6A3A);
        // Draws the whole texture, UV 0 to 1, stretched to the mapSize square.
        graphics.blit(MAP_TEXTURE, mapX, mapY, mapX + mapSize, mapY + mapSize, 0, 1, 0, 1);

        // The scissor hides markers and ring pixels that fall outside the map square.
        graphics.enableScissor(mapX, mapY, mapX + mapSize, mapY + mapSize);

        // Watched disasters.
        for (ClientDisasters.Entry e : ClientDisasters.all()) {
            float sx = screenX(e.x), sy = screenY(e.z);
            // Forces full alpha onto the tier's RGB colour.
            int c = 0xFF000000 | e.tier().rgb();
            // Every marker is a 5 by 5 black square with a 3 by 3 coloured centre, so it stays
            // visible on any terrain.
            graphics.fill((int) sx - 2, (int) sy - 2, (int) sx + 3, (int) sy + 3, 0xFF000000);
            graphics.fill((int) sx - 1, (int) sy - 1, (int) sx + 2, (int) sy + 2, c);
        }

        // Player marker (white dot).
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            float sx = screenX(player.getX()), sy = screenY(player.getZ());
            graphics.fill((int) sx - 2, (int) sy - 2, (int) sx + 3, (int) sy + 3, 0xFF000000);
            graphics.fill((int) sx - 1, (int) sy - 1, (int) sx + 2, (int) sy + 2, 0xFFFFFFFF);
        }

        // Target + area preview ring.
        Tier tier = Tier.of(selectedTier);
        if (targetX != null) {
            float sx = screenX(targetX + 0.5), sy = screenY(targetZ + 0.5);
            // Blocks to map pixels to screen pixels: a 120 block radius at zoom 2 is 60 map
            // pixels, about 53 screen pixels when mapSize is 226.
            float r = previewRadius() / zoom();
            r = r / MAP_PIXELS * mapSize;
            int col = 0xFF000000 | tier.rgb();
            // Ring as scattered pixels (allocation-free).
            int segments = Mth.clamp((int) (r * 1.5f), 24, 180);
            for (int i = 0; i < segments; i++) {
                double a2 = i * Math.PI * 2 / segments;
                int cx = (int) (sx + Math.cos(a2) * r);
                int cy = (int) (sy + Math.sin(a2) * r);
                graphics.fill(cx, cy, cx + 1, cy + 1, col);
            }
            // An 11 pixel red cross marks the target block centre.
            graphics.fill((int) sx - 5, (int) sy, (int) sx + 6, (int) sy + 1, 0xFFFF2020);
            graphics.fill((int) sx, (int) sy - 5, (int) sx + 1, (int) sy + 6, 0xFFFF2020);
        }

        // Turned off before the legend, which sits below the map.
        graphics.disableScissor();

        // Legend under the map.
        graphics.text(this.font,
                Component.translatable("gaiaswrath.scepter.help"), mapX, mapY + mapSize + 6, 0xFF9A9A9A, false);
        // Placed 60 pixels left of the map's right edge so it shares the line with the help text.
        graphics.text(this.font, Component.translatable("gaiaswrath.scepter.zoom", zoom()),
                mapX + mapSize - 60, mapY + mapSize + 6, 0xFF9A9A9A, false);

        // Selected-config summary.
        int px = mapX + mapSize + 10;
        // Uses the same rounded-up row count as init, so the tier text sits in the gap between the
        // type grid and the tier row and must change with that layout.
        int tierY = mapY + ((typeButtons.size() + 1) / 2) * 15 + 4;
        graphics.text(this.font,
                Component.translatable("gaiaswrath.scepter.tier").append(": ").append(tier.displayName()),
                px, tierY, 0xFFFFFFFF, false);
        int infoY = this.height - 30 - 34;
        if (targetX != null && player != null) {
            // Horizontal distance only, from the player to the centre of the target block.
            int dist = (int) Math.sqrt(Mth.square(targetX + 0.5 - player.getX()) + Mth.square(targetZ + 0.5 - player.getZ()));
            graphics.text(this.font, Component.translatable("gaiaswrath.scepter.target", targetX, targetZ, dist),
                    px, infoY, 0xFFFFFFFF, false);
            graphics.text(this.font, Component.translatable("gaiaswrath.scepter.radius", Math.round(previewRadius())),
                    px, infoY + 11, 0xFFC0C0C0, false);
        } else {
            graphics.text(this.font, Component.translatable("gaiaswrath.scepter.no_target").withStyle(ChatFormatting.ITALIC),
                    px, infoY, 0xFFFFB050, false);
        }

        // Cursor coordinates tooltip.
        if (overMap(mouseX, mouseY)) {
            // Shows the floored world coordinates under the cursor, from the same worldX and
            // worldZ that a left click would use.
            graphics.setTooltipForNextFrame(this.font,
                    Component.literal(Mth.floor(worldX(mouseX)) + ", " + Mth.floor(worldZ(mouseY))),
                    mouseX, mouseY);
        }
    }

    /** Approximate footprint radius of the selected disaster at the selected tier + intensity. */
    private float previewRadius() {
        // Table entry k is the radius at s = k; unlisted types use the fallback table.
        float[] t = RADIUS_PREVIEW.getOrDefault(selectedType, new float[] {20, 30, 40, 50, 60, 80});
        // s runs from 0 to 7: tier 4 at intensity 0.5 gives 3.5, which the final lerp maps for a
        // tornado to halfway between 48 and 69, that is 58.5.
        float s = (selectedTier - 1) + (float) intensity;
        float slope = t[5] - t[4];
        // Tier 7 keeps growing at three times the last slope beyond one slope past t[5]; a tornado
        // at tier 7 and 0.5 gives 96 + 27 + 40.5 = 163.5.
        if (s > 6) {
            return t[5] + slope + slope * 3 * (s - 6); // post-cap overshoot
        }
        // Tier 6 extends the last slope past t[5], so 5.5 gives 96 + 13.5 = 109.5 for a tornado;
        // exactly 5 falls through to the lerp and returns t[5].
        if (s > 5) {
            return t[5] + slope * (s - 5);
        }
        // Capping i at 4 keeps t[i + 1] inside the six entries.
        int i = Math.min(4, (int) s);
        return Mth.lerp(s - i, t[i], t[i + 1]);
    }

    // ================= summon =================

    private void summon() {
        // Without a player nothing is sent, nothing is remembered and the screen stays open.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            // An unset target means the player's current block.
            int tx = targetX != null ? targetX : player.getBlockX();
            int tz = targetZ != null ? targetZ : player.getBlockZ();
            // Settings are remembered only when a request is actually sent.
            lastType = selectedType;
            lastTier = selectedTier;
            lastWarning = warning;
            lastIntensity = intensity;
            ModNetwork.sendToServer(new SummonDisasterPayload(
                    selectedType, selectedTier, tx, tz, warning, (float) intensity));
            // Closes after sending; removed then frees the map texture.
            onClose();
        }
    }

    @Override
    public void removed() {
        super.removed();
        if (texture != null) {
            // Frees the texture registered in init; nulling it makes a later init register a fresh
            // one and recenter on the player.
            Minecraft.getInstance().getTextureManager().release(MAP_TEXTURE);
            texture = null; // recreated on the next init
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The world keeps running while the screen is open.
        return false;
    }
}
