// Stand-in for Architectury's Event: the registered listeners, which the host calls.
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Architectury calls listeners through invoker(); here the host walks this list.
     */
    public List<T> listeners() {
        return listeners;
    }
}
