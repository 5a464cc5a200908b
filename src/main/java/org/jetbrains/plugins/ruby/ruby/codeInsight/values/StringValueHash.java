/*
 * Wraps the key and value StringValues of a hash literal. Like an array it counts as one string,
 * the placeholder "{}", and exposes the map so that keys or values can be read later.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue
 */
public final class StringValueHash implements StringValue {
  private final Map<StringValue, StringValue> myStringValueMap;

  /**
   * StringValueUtil.createStringValueHash calls this after checking that the combined key and
   * value count is nonzero and within the limit.
   */
  StringValueHash(@NotNull Map<StringValue, StringValue> map) {
    myStringValueMap = map;
  }

  @NotNull
  public Map<StringValue, StringValue> getStringValueMap() {
    return myStringValueMap;
  }

  @Override
  public int getNumberOfStrings() {
    return 1;
  }

  @Override
  @NotNull
  public List<String> getAllStrings() {
    return Collections.singletonList("{}");
  }
}
