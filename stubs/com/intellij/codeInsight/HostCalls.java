// Stand-in for the host platform: calls members of other stand-in classes by name, where those classes have no such member yet.
package com.intellij.codeInsight;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A few stand-ins reach classes that do not have the members they need yet (the references
 * search, the parameter info context); they call those members by name.
 */
public final class HostCalls {
  private HostCalls() {
  }

  public static Object call(Object target, String name, Object... args) {
    if (target == null) return null;
    Method method = find(target.getClass().getMethods(), name, args, false);
    if (method == null) throw new IllegalStateException("No method " + name + "/" + args.length + " on " + target.getClass().getName());
    return invoke(method, target, args);
  }

  /** Calls a static method of a class named by its full name. */
  public static Object callStatic(String className, String name, Object... args) {
    Class<?> type;
    try {
      type = Class.forName(className, false, HostCalls.class.getClassLoader());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("No class " + className, e);
    }
    Method method = find(type.getMethods(), name, args, true);
    if (method == null) throw new IllegalStateException("No static method " + name + "/" + args.length + " on " + className);
    return invoke(method, null, args);
  }

  private static Method find(Method[] methods, String name, Object[] args, boolean isStatic) {
    for (Method method : methods) {
      if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
      if (isStatic && !Modifier.isStatic(method.getModifiers())) continue;
      Class<?>[] types = method.getParameterTypes();
      boolean fits = true;
      for (int i = 0; i < args.length && fits; i++) {
        fits = args[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(args[i]);
      }
      if (fits) return method;
    }
    return null;
  }

  private static Object invoke(Method method, Object target, Object[] args) {
    try {
      return method.invoke(target, args);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot call " + method, e);
    }
  }

  private static Class<?> box(Class<?> type) {
    if (!type.isPrimitive()) return type;
    if (type == int.class) return Integer.class;
    if (type == boolean.class) return Boolean.class;
    if (type == char.class) return Character.class;
    if (type == long.class) return Long.class;
    return type;
  }
}
