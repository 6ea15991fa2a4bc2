// Stand-in for AndroidEventBus (org.simple.eventbus), which no package registry serves: a working
// event bus that delivers posted events to registered @Subscriber methods on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One bus for the whole app. register(Object) collects the object's methods annotated with
 * {@link Subscriber}; post(event, tag) calls each registered method whose tag equals the given tag
 * and whose single parameter type accepts the event. Calls are made on the main thread: directly
 * when post is called there, otherwise through a Handler on the main Looper.
 */
public class EventBus {

    /** The tag of events posted without one, and of @Subscriber methods that name none. */
    public static final String DEFAULT_TAG = "default_tag";

    private static volatile EventBus defaultBus;

    /** Every registered method, in registration order. Guarded by itself. */
    private final List<SubscriberMethod> subscriberMethods = new ArrayList<>();

    private Handler mainHandler;

    public static EventBus getDefault() {
        if (defaultBus == null) {
            synchronized (EventBus.class) {
                if (defaultBus == null) {
                    defaultBus = new EventBus();
                }
            }
        }
        return defaultBus;
    }

    /**
     * Registers the @Subscriber methods of the object's class and its superclasses. Registering an
     * object that is already registered changes nothing.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<SubscriberMethod> found = findSubscriberMethods(subscriber);
        synchronized (subscriberMethods) {
            for (SubscriberMethod m : subscriberMethods) {
                if (m.subscriber == subscriber) {
                    return;
                }
            }
            subscriberMethods.addAll(found);
        }
    }

    /** Removes every method registered for the object. */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (subscriberMethods) {
            Iterator<SubscriberMethod> it = subscriberMethods.iterator();
            while (it.hasNext()) {
                if (it.next().subscriber == subscriber) {
                    it.remove();
                }
            }
        }
    }

    /** Posts the event to the methods that listen without a tag. */
    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    /** Posts the event to the methods registered with this tag whose parameter accepts it. */
    public void post(final Object event, String tag) {
        if (event == null) {
            return;
        }
        if (tag == null) {
            tag = DEFAULT_TAG;
        }
        final List<SubscriberMethod> targets = new ArrayList<>();
        synchronized (subscriberMethods) {
            for (SubscriberMethod m : subscriberMethods) {
                if (m.tag.equals(tag) && m.eventType.isInstance(event)) {
                    targets.add(m);
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // On the main thread the receivers run before post returns; AndroidEventBus queues even
        // these on its main Handler, so they run afterwards.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(targets, event);
        } else {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(targets, event);
                }
            });
        }
    }

    private synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void deliver(List<SubscriberMethod> targets, Object event) {
        for (SubscriberMethod m : targets) {
            // A method unregistered by an earlier receiver of this event is skipped.
            synchronized (subscriberMethods) {
                if (!subscriberMethods.contains(m)) {
                    continue;
                }
            }
            m.invoke(event);
        }
    }

    private static List<SubscriberMethod> findSubscriberMethods(Object subscriber) {
        List<SubscriberMethod> found = new ArrayList<>();
        List<Method> seen = new ArrayList<>();
        Class<?> clazz = subscriber.getClass();
        while (clazz != null && !isFrameworkClass(clazz.getName())) {
            for (Method method : clazz.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1
                        || Modifier.isStatic(method.getModifiers()) || isOverridden(method, seen)) {
                    continue;
                }
                seen.add(method);
                method.setAccessible(true);
                found.add(new SubscriberMethod(subscriber, method, annotation.tag(),
                        boxed(method.getParameterTypes()[0])));
            }
            clazz = clazz.getSuperclass();
        }
        return found;
    }

    /** A superclass method already overridden by one found in a subclass is not registered twice. */
    private static boolean isOverridden(Method method, List<Method> seen) {
        if (Modifier.isPrivate(method.getModifiers())) {
            return false;
        }
        for (Method m : seen) {
            if (!Modifier.isPrivate(m.getModifiers()) && m.getName().equals(method.getName())
                    && m.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    private static final class SubscriberMethod {
        final Object subscriber;
        final Method method;
        final String tag;
        final Class<?> eventType;

        SubscriberMethod(Object subscriber, Method method, String tag, Class<?> eventType) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.eventType = eventType;
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            }
        }
    }
}
