/*
 * Finds public methods by name and exact parameter types and invokes them, either statically by
 * class name or on a given object.
 */
package com.obterex.sdk.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls by name: the module, helper and ad classes the config names are created through their
 * static getInstance(), and ObterexSdk.callApi reaches module methods this way.
 */
public class ReflectionUtils {

    /**
     * argTypes null means a method without parameters.
     */
    public static Object invokeStaticMethod(String className, String methodName, Class<?>[] argTypes, Object... args)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        // getMethod finds only public methods, inherited ones included, and treats null parameter
        // types as none. A primitive parameter must be given as int.class and so on, not
        // Integer.class.
        Method method = clazz.getMethod(methodName, argTypes);
        // The null receiver is ignored for a static method. An exception thrown inside the method
        // arrives wrapped in InvocationTargetException. For example, invokeStaticMethod(name,
        // "getInstance", null) returns what that class's getInstance() returns.
        return method.invoke(null, args);
    }

    /**
     * The public method of the target's class with exactly those parameter types (null for none).
     */
    public static Object invokeInstanceMethod(Object target, String methodName, Class<?>[] argTypes, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = target.getClass().getMethod(methodName, argTypes);
        return method.invoke(target, args);
    }
}
