// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game HUD state (F1 hiding, title and subtitle).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {
    public final Hud hud = new Hud();
    private Component title, subtitle;
    private int fadeIn = 10, stay = 70, fadeOut = 20, titleTime;

    public void setTitle(Component title) {
        this.title = title;
        titleTime = fadeIn + stay + fadeOut;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        // Negative times are taken as given; the real HUD ignores them.
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
        if (titleTime > 0) titleTime = fadeIn + stay + fadeOut;
    }

    public void tick() {
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    // The vanilla layers the stand-in draws: the title and subtitle in the middle of the screen.
    public void render(GuiGraphicsExtractor g, Font font) {
        if (hud.isHidden() || title == null) return;
        g.centeredText(font, title, g.guiWidth() / 2, g.guiHeight() / 2 - 30, 0xFFFFFFFF);
        if (subtitle != null) g.centeredText(font, subtitle, g.guiWidth() / 2, g.guiHeight() / 2, 0xFFFFFFFF);
    }

    public static class Hud {
        public boolean isHidden() {
            return false; // the GUI is never hidden (F1) in the stand-in
        }
    }
}
