// Stand-in for the host platform: reads and writes an inspection's option field by name, for the options panels.
package com.intellij.codeInspection.ui;

import java.lang.reflect.Field;

final class OptionFields {
  private OptionFields() {
  }

  static Field field(Object owner, String property) {
    for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(property);
        field.setAccessible(true);
        return field;
      }
      catch (NoSuchFieldException ignored) {
      }
    }
    throw new IllegalArgumentException("No field " + property + " in " + owner.getClass().getName());
  }

  static Object get(Object owner, String property) {
    try {
      return field(owner, property).get(owner);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }

  static void set(Object owner, String property, Object value) {
    try {
      field(owner, property).set(owner, value);
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
