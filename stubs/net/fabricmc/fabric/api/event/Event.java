// Stand-in for Fabric API (the host): an event that listeners register on and the host fires.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * Real Fabric events fire through invoker(), not forEach.
     */
    public void forEach(Consumer<T> call) {
        listeners.forEach(call);
    }
}
