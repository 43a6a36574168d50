// Stand-in for the Paper server API: registers listeners and calls their handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(EventPriority priority, Listener listener, Method method) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Finds only public handler methods here; Bukkit also registers non-public ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) handlers.add(new Handler(annotation.priority(), listener, method));
        }
        // LOWEST runs first.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    // Runs each handler whose parameter takes this event.
    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (ReflectiveOperationException e) {
                // Here a failing handler ends the dispatch; Bukkit logs it and goes on to the
                // rest.
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
