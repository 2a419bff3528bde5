package com.tencent.tmselfupdatesdk.util;

import java.lang.reflect.Method;

/**
 * Reaches a class by name and calls its methods without linking to it, e.g.
 * Reflect.on("a.B").call("get").get() calls the static B.get().
 */
public class Reflect {

    private final Object target;
    private final Class<?> type;

    private Reflect(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static Reflect on(String className) {
        try {
            return new Reflect(Class.forName(className), null);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    /**
     * Calls the public method of that name taking as many arguments; on a class, a static one.
     */
    public Reflect call(String name, Object... args) {
        try {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    Object result = method.invoke(target, args);
                    return new Reflect(result == null ? Object.class : result.getClass(), result);
                }
            }
            throw new NoSuchMethodException(type.getName() + "." + name);
        } catch (Throwable e) {
            throw new ReflectException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) target;
    }
}
