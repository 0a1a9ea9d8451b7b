// Stand-in for NeoForge's net.neoforged.bus.EventBus: posts each event to the listeners whose parameter type accepts it.
package net.neoforged.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    private record Listener(Consumer<Event> fn, Class<?> type) {}

    private static final class Probe extends Event {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A lambda's event type is erased, so it is learnt once, here: a probe event that no listener takes is handed
     * to the new listener, and the cast on entry names the type it wants.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> type = Event.class;
        try {
            ((Consumer<Event>) listener).accept(new Probe());
        } catch (ClassCastException e) {
            String msg = String.valueOf(e.getMessage()), marker = "cannot be cast to class ";
            int i = msg.indexOf(marker);
            if (i < 0) throw e;
            String name = msg.substring(i + marker.length()).split(" ")[0];
            try {
                type = Class.forName(name, false, listener.getClass().getClassLoader());
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException("Listener for unknown event " + name, ex);
            }
        }
        listeners.add(new Listener((Consumer<Event>) listener, type));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) if (l.type.isInstance(event)) l.fn.accept(event);
        return event;
    }
}
