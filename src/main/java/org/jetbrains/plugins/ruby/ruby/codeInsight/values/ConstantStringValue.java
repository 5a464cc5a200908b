/*
 * Holds one fixed string, reporting exactly one possible value and returning that string as its
 * whole list.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue
 */
public class ConstantStringValue implements StringValue {
  private final String myString;

  /**
   * StringValueUtil.createConstantStringValue calls this after rejecting null and over-long
   * strings.
   */
  ConstantStringValue(String string) {
    myString = string;
  }

  public String getString() {
    return myString;
  }

  @Override
  public int getNumberOfStrings() {
    return 1;
  }

  @Override
  @NotNull
  public List<String> getAllStrings() {
    return Collections.singletonList(myString);
  }
}
