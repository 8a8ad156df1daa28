// Stand-in for the LT ad SDK (com.elvazo, not available here): method lookup the given SDK file
// OkHttpExecutor.kt uses on OkHttp objects.
package com.elvazo.ltadsdk.pkg;

import java.lang.reflect.Method;

public class ReflectionHelper {

    /**
     * Finds the no-argument method name on clazz or the nearest superclass that declares it, and
     * makes it callable.
     */
    public static Method findMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + name + "()");
    }
}
