/*
 * Provides a simple DataContext that stores values in a map under each DataKey's name. Values are
 * added with putData and read back with getData. toString prints every entry in the order it was
 * first added.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GemDataContext implements DataContext {
  /**
   * A LinkedHashMap keeps insertion order, which gives toString a stable key order.
   */
  private final Map<String, Object> myMap = new LinkedHashMap<String, Object>();

  public Object getData(@NotNull @NonNls String dataId) {
    return myMap.get(dataId);
  }

  /**
   * Reusing a key replaces its value. A null value is stored as a mapping, but getData returns
   * null for it just as it does for an absent key.
   */
  public <T> void putData(DataKey<T> key, @Nullable T data) {
    myMap.put(key.getName(), data);
  }

  public String toString() {
    StringBuilder b = new StringBuilder();
    for (Map.Entry<String, Object> entry : myMap.entrySet()) {
      final Object value = entry.getValue();

      String valueText;
      // Each element of a Set value goes on its own indented line, so a key k holding {a, b}
      // prints as "k=", then "  a", then "  b".
      if (value instanceof Set) {
        StringBuilder arrayBuilder = new StringBuilder();
        for (Object o : (Set) value) {
          arrayBuilder.append("\n  ").append(o);
        }
        valueText = arrayBuilder.toString();
      } else {
        valueText = String.valueOf(value);
      }

      b.append(entry.getKey()).append("=").append(valueText).append("\n");
    }
    return b.toString();
  }
}
