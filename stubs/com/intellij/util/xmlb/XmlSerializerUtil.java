// Stand-in for the host platform's com.intellij.util.xmlb.XmlSerializerUtil.
package com.intellij.util.xmlb;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class XmlSerializerUtil {
  /** Copies the fields of one bean to another of the same class (or a subclass). */
  public static <T> void copyBean(T from, T to) {
    for (Class<?> c = from.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      if (!c.isInstance(to)) continue;
      // Unlike the platform, which copies only the properties its serializer binds, this stub
      // copies every non-static, non-final declared field, including private and @Transient ones.
      for (Field field : c.getDeclaredFields()) {
        int modifiers = field.getModifiers();
        if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
        try {
          field.setAccessible(true);
          field.set(to, field.get(from));
        }
        catch (ReflectiveOperationException | RuntimeException e) {
          throw new IllegalStateException("Cannot copy " + field, e);
        }
      }
    }
  }

  public static <T> T createCopy(T from) {
    try {
      @SuppressWarnings("unchecked") Class<T> type = (Class<T>)from.getClass();
      var constructor = type.getDeclaredConstructor();
      constructor.setAccessible(true);
      T copy = constructor.newInstance();
      copyBean(from, copy);
      return copy;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
