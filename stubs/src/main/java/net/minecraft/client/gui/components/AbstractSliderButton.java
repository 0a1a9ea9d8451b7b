// Stand-in for Minecraft's net.minecraft.client.gui.components.AbstractSliderButton: a 0..1 slider set by the mouse.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Only the mouse moves this stub's slider; Minecraft's slider also steps its value with the left
 * and right arrow keys.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(double mx, double my) {
        setValue((mx - (x + 4)) / (width - 8));
    }

    @Override
    protected void onDrag(double mx, double my, double dx, double dy) {
        setValue((mx - (x + 4)) / (width - 8));
    }

    public void setValue(double value) {
        double old = this.value;
        this.value = Math.max(0, Math.min(1, value));
        if (old != this.value) applyValue();
        updateMessage();
    }
}
