/*
 * Thin wrappers over java.lang.reflect; getMethod finds only public methods, inherited ones
 * included, and invokeStaticMethod loads a class by name and calls its public no-argument static
 * method with a null target.
 */
package util;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        return clazz.getMethod(name, parameterTypes);
    }

    public static Object invoke(Object target, Method method, Object... args) throws Exception {
        return method.invoke(target, args);
    }

    public static Object invokeStaticMethod(String className, String methodName) throws Exception {
        return invoke(null, getMethod(Class.forName(className), methodName));
    }
}
