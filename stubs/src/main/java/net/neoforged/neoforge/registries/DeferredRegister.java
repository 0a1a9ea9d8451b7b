// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister: entries registered when RegisterEvent fires.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private record Entry<T, I extends T>(Identifier id, DeferredHolder<T, I> holder, Supplier<? extends I> factory) {
        void register(MappedRegistry<T> registry) {
            I value = factory.get();
            registry.register(id, value);
            holder.bind(value);
        }
    }

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final List<Entry<T, ?>> entries = new ArrayList<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
    }

    public static <R> DeferredRegister<R> create(ResourceKey<? extends Registry<R>> registryKey, String modId) {
        return new DeferredRegister<>(registryKey, modId);
    }

    /**
     * Takes repeated names and late calls, which the game's DeferredRegister rejects with an
     * exception.
     */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        Identifier id = Identifier.fromNamespaceAndPath(modId, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(ResourceKey.create(registryKey, id));
        entries.add(new Entry<>(id, holder, factory));
        return holder;
    }

    /**
     * Can be attached more than once; the game's version throws on a second call.
     */
    public void register(IEventBus bus) {
        bus.addListener((final RegisterEvent e) -> {
            if (!e.getRegistryKey().equals(registryKey)) return;
            MappedRegistry<T> registry = BuiltInRegistries.byKey(registryKey);
            for (Entry<T, ?> entry : entries) entry.register(registry);
        });
    }
}
