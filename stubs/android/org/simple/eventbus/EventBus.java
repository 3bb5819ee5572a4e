/*
 * Matches subscribers by parameter type alone. This stub has none of AndroidEventBus's tags,
 * sticky events or thread modes. post() queues every delivery on the main looper, so a subscriber
 * runs later even when post() is called on the main thread.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AndroidEventBus's EventBus (org.simple.eventbus, not served by any registry here).
 * Real dispatch: register() finds the object's @Subscriber methods (private ones too) that take one
 * argument; post() hands the event, on the main thread, to every registered method whose parameter
 * type accepts it, a primitive parameter matching its boxed type (int receives an Integer).
 */
public class EventBus {

	private static final EventBus sDefault = new EventBus();

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();

	public static EventBus getDefault() {
		return sDefault;
	}

	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (mSubscriptions) {
			for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (method.isAnnotationPresent(Subscriber.class) && method.getParameterTypes().length == 1) {
						method.setAccessible(true);
						mSubscriptions.add(new Subscription(subscriber, method, box(method.getParameterTypes()[0])));
					}
				}
			}
		}
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
				if (mSubscriptions.get(i).subscriber == subscriber) {
					mSubscriptions.remove(i);
				}
			}
		}
	}

	public void post(final Object event) {
		if (event == null) {
			return;
		}
		final List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (Subscription s : mSubscriptions) {
				if (s.eventType.isInstance(event)) {
					targets.add(s);
				}
			}
		}
		Handler uiHandler = new Handler(Looper.getMainLooper());
		for (final Subscription s : targets) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mSubscriptions) {
						if (!mSubscriptions.contains(s)) {
							return;
						}
					}
					try {
						s.method.invoke(s.subscriber, event);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}

	private static class Subscription {
		final Object subscriber;
		final Method method;
		final Class<?> eventType;

		Subscription(Object subscriber, Method method, Class<?> eventType) {
			this.subscriber = subscriber;
			this.method = method;
			this.eventType = eventType;
		}
	}
}
