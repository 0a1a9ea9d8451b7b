// Stand-in for NeoForge's net.neoforged.neoforge.client.event.EntityRenderersEvent: entity renderer registration.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

        // Host: each provider is built at once into this map.
        public RegisterRenderers(Map<EntityType<?>, EntityRenderer<?, ?>> renderers) {
            this.renderers = renderers;
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            // Builds the renderer now, while NeoForge stores the provider and builds the renderer
            // later.
            renderers.put(type, provider.create(new EntityRendererProvider.Context()));
        }
    }
}
