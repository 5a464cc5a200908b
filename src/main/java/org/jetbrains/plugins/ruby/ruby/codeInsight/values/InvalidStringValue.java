/*
 * Stands for a value whose strings cannot be enumerated, reporting zero strings and an empty list.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue
 */
public class InvalidStringValue implements StringValue {
  /**
   * StringValueUtil compares against this instance with ==, so the constructor stays private.
   */
  public static final InvalidStringValue INSTANCE = new InvalidStringValue();

  private InvalidStringValue() {
  }

  @Override
  public int getNumberOfStrings() {
    return 0;
  }

  @Override
  @NotNull
  public List<String> getAllStrings() {
    return Collections.emptyList();
  }
}
