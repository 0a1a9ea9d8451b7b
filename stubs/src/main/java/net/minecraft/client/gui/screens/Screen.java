// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen: a GUI screen holding widgets, with mouse dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected final Font font = new Font();
    public int width, height;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private AbstractWidget dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    // Called on opening and on every resize: the widgets are rebuilt by init().
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
        dragging = null;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(widgets);
    }

    public void tick() {
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) w.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget w : List.copyOf(widgets)) {
            if (w.mouseClicked(event, doubleClick)) {
                // Any mouse button starts a drag here, and no widget is given focus, whereas the
                // game's screens track a focused child and drag only with the left button.
                dragging = w;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging != null && dragging.mouseDragged(event, dx, dy);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        AbstractWidget w = dragging;
        dragging = null;
        return w != null && w.mouseReleased(event);
    }

    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        for (AbstractWidget w : widgets) if (w.isMouseOver(mx, my) && w.mouseScrolled(mx, my, hAmount, vAmount)) return true;
        return false;
    }
}
