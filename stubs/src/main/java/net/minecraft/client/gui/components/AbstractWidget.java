// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractWidget: a rectangle of a screen taking the mouse.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Unlike Minecraft's widget, which ignores clicks while it is inactive or hidden, this
        // stub has no active or visible state, so any left click inside the rectangle reaches
        // onClick.
        if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event.x(), event.y());
        return true;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (event.button() != 0) return false;
        onDrag(event.x(), event.y(), dx, dy);
        return true;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return event.button() == 0;
    }

    public boolean mouseScrolled(double mx, double my, double hAmount, double vAmount) {
        return false;
    }

    protected void onClick(double mx, double my) {
    }

    protected void onDrag(double mx, double my, double dx, double dy) {
    }

    // Widgets draw their message centred in their rectangle.
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.centeredText(Minecraft.getInstance().font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }
}
