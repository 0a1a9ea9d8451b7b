// Stand-in for NeoForge's net.neoforged.bus.EventBus: posts each event to the listeners whose parameter type accepts it.
package net.neoforged.bus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;

public class EventBus implements IEventBus {
    // A lambda's event type is erased, so a listener that rejects an event class is learnt from its parameter cast.
    private record Listener(Consumer<Event> fn, Set<Class<?>> misses) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener((Consumer<Event>) listener, new HashSet<>()));
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            if (l.misses.contains(event.getClass())) continue;
            try {
                l.fn.accept(event);
            } catch (ClassCastException e) {
                if (!parameterCast(e, event)) throw e;
                l.misses.add(event.getClass());
            }
        }
        return event;
    }

    // True when the cast failed on entry to the listener (lambda or bridge method), not inside its body.
    private static boolean parameterCast(ClassCastException e, Event event) {
        String msg = e.getMessage(), me = EventBus.class.getName();
        StackTraceElement[] st = e.getStackTrace();
        return msg != null && msg.startsWith("class " + event.getClass().getName() + " cannot be cast") && st.length > 1
                && (st[0].getClassName().equals(me) || st[0].getMethodName().equals("accept") && st[1].getClassName().equals(me));
    }
}
