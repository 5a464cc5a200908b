// Stand-in for the host platform's com.intellij.util.ui.CheckBox.
package com.intellij.util.ui;

import javax.swing.JCheckBox;
import java.lang.reflect.Field;

/** A check box bound to a boolean field of an object (such as an inspection's option): it shows and sets the field. */
public class CheckBox extends JCheckBox {
  public CheckBox(String label, Object owner, String property) {
    super(label);
    Field field = field(owner.getClass(), property);
    try {
      setSelected(field.getBoolean(owner));
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    addItemListener(e -> {
      try {
        field.setBoolean(owner, isSelected());
      }
      catch (IllegalAccessException ex) {
        throw new IllegalStateException(ex);
      }
    });
  }

  private static Field field(Class<?> type, String name) {
    for (Class<?> c = type; c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      }
      catch (NoSuchFieldException ignored) {
      }
    }
    throw new IllegalArgumentException("No field " + name + " in " + type.getName());
  }
}
