/*
 * Builds an object of a class that the subclass chooses, on the first getValue call, and returns
 * that same object on later calls. The subclass supplies the class and the constructor arguments.
 * create picks a matching declared constructor at run time, so no constructor signature has to be
 * known when compiling.
 */
package org.jetbrains.plugins.ruby.rails.actions;

import java.lang.reflect.Constructor;

import org.jetbrains.annotations.NotNull;

/**
 * Creates an object of a class known by name only when it is first asked for, passing the constructor the given
 * parameters, and keeps it.
 *
 * @param <T> the object's type
 */
public abstract class LazyInstance<T> {
  /**
   * Stays null until a getValue call succeeds; if creation throws, it stays null and the next call
   * tries again.
   */
  private T myValue;

  @NotNull
  protected abstract Class<T> getInstanceClass() throws ClassNotFoundException;

  /**
   * @return the constructor's arguments; none by default
   */
  @NotNull
  protected Object[] getCostructorParams() {
    return new Object[0];
  }

  @NotNull
  public synchronized T getValue() {
    if (myValue == null) {
      try {
        // Class loading and reflection failures from either call both end up here as one unchecked
        // exception.
        myValue = create(getInstanceClass(), getCostructorParams());
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Cannot create the instance", e);
      }
    }
    return myValue;
  }

  @NotNull
  private static <T> T create(@NotNull Class<T> aClass, @NotNull Object[] params) throws ReflectiveOperationException {
    // The first declared constructor, in the order reflection lists them, whose arity matches and
    // whose every parameter accepts its argument is used. A null argument fits any non-primitive
    // parameter, and an Integer fits an int parameter through wrap.
    for (Constructor<?> constructor : aClass.getDeclaredConstructors()) {
      Class<?>[] types = constructor.getParameterTypes();
      if (types.length != params.length) continue;
      boolean fits = true;
      for (int i = 0; i < types.length && fits; i++) {
        fits = params[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(params[i]);
      }
      if (fits) {
        constructor.setAccessible(true);
        return aClass.cast(constructor.newInstance(params));
      }
    }
    throw new NoSuchMethodException(aClass.getName() + " has no constructor for " + params.length + " argument(s)");
  }

  @NotNull
  private static Class<?> wrap(@NotNull Class<?> type) {
    if (!type.isPrimitive()) return type;
    if (type == int.class) return Integer.class;
    if (type == boolean.class) return Boolean.class;
    if (type == long.class) return Long.class;
    if (type == char.class) return Character.class;
    if (type == double.class) return Double.class;
    if (type == float.class) return Float.class;
    if (type == short.class) return Short.class;
    return Byte.class;
  }
}
