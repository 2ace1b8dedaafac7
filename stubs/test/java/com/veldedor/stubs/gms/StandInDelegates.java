// Play services host stand-in for Robolectric: makes the maps classes (GoogleMap, Marker, UiSettings,
// CameraUpdate) through their one-argument constructors, with a do-nothing delegate for the host.
package com.veldedor.stubs.gms;

import android.os.IInterface;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

final class StandInDelegates {

    private StandInDelegates() {
    }

    /** An instance of cls made through its one-argument constructor, handed a delegate that does nothing. */
    static <T> T make(Class<T> cls) {
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            if (constructor.getParameterCount() == 1) {
                try {
                    constructor.setAccessible(true);
                    return cls.cast(constructor.newInstance(delegate(constructor.getParameterTypes()[0])));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(cls + " has no one-argument constructor");
    }

    /**
     * A delegate answering every call with nothing: void, zero, null, another such delegate, or
     * false, except that it equals itself (Marker.equals asks its delegate).
     */
    static Object delegate(Class<?> type) {
        return proxy(type, (proxy, method, args) -> {
            Class<?> result = method.getReturnType();
            if (result == boolean.class) {
                // A boolean call is true only for an equality test with this same delegate; every
                // other boolean answer is false.
                return args != null && args.length == 1 && args[0] == proxy;
            }
            if (result.isPrimitive() && result != void.class) {
                return Array.get(Array.newInstance(result, 1), 0);
            }
            return IInterface.class.isAssignableFrom(result) ? delegate(result) : null;
        });
    }

    /** A proxy of type whose Object methods go by identity and whose other calls go to handler. */
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() != Object.class) {
                return handler.invoke(proxy, method, args);
            }
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Play services stand-in " + type.getSimpleName();
            }
        }));
    }
}
