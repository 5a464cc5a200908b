/*
 * Wraps the element values of an array literal. For indexing it counts as one string, the
 * placeholder "[]", while the elements stay reachable through the getter.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue
 */
public class StringValueArray implements StringValue {
  private final List<StringValue> myStringValueList;

  StringValueArray(List<StringValue> list) {
    myStringValueList = list;
  }

  public List<StringValue> getStringValueList() {
    return myStringValueList;
  }

  @Override
  public int getNumberOfStrings() {
    return 1;
  }

  @Override
  @NotNull
  public List<String> getAllStrings() {
    return Collections.singletonList("[]");
  }
}
