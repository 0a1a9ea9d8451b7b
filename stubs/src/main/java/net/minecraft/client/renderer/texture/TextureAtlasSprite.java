// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite: a named sprite of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlasSprite {
    private final Identifier name;

    public TextureAtlasSprite(Identifier name) {
        this.name = name;
    }

    public Identifier name() {
        return name;
    }
}
