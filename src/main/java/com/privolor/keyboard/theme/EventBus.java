/*
 * Keeps one shared subscriber list. On post, it scans each subscriber's public methods for
 * @Subscribe ones whose single parameter accepts the event, and invokes them in order. register
 * skips an object already present by equals. The copy-on-write list lets a subscriber unregister
 * during delivery.
 */
package com.privolor.keyboard.theme;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import event.dispatch.annotation.Subscribe;

/** App event bus: delivers a posted event, on the posting thread, to the registered objects' @Subscribe methods taking it. */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public static void register(Object subscriber) {
        if (!DEFAULT.subscribers.contains(subscriber)) DEFAULT.subscribers.add(subscriber);
    }

    public static void unregister(Object subscriber) {
        DEFAULT.subscribers.remove(subscriber);
    }

    public void post(Object event) {
        for (Object subscriber : subscribers) {
            // getMethods returns only public methods, inherited ones included, so a non-public
            // handler is never found. A handler that takes a supertype of the event also matches.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (method.isAnnotationPresent(Subscribe.class) && params.length == 1 && params[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // A handler's exception is rethrown as the cause of a RuntimeException,
                        // which stops delivery to the remaining handlers and subscribers.
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
        }
    }
}
