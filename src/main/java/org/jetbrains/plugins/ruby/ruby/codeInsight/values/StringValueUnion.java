package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents situation, when adding one or another String union, e.g. 'a' + cond ? 'b' : 'c' + 'd', will have 2 string values,
 * may dynamic value is created here - it depends actually.
 *
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue
 */
public class StringValueUnion implements StringValue {
  private final List<StringValue> myStringValues;
  /**
   * -1 means not computed yet; computing it again after a race gives the same sum.
   */
  private volatile int myNumberOfStrings = -1;

  StringValueUnion(List<StringValue> list) {
    myStringValues = list;
  }

  public List<StringValue> getStringValues() {
    return myStringValues;
  }

  @Override
  public int getNumberOfStrings() {
    if (myNumberOfStrings == -1) {
      myNumberOfStrings = calculateNumberOfStrings();
    }
    return myNumberOfStrings;
  }

  @Override
  @NotNull
  public List<String> getAllStrings() {
    // Alternatives are appended in order and duplicates are kept, so the size is a sum: 'a' or
    // ('a' or 'b') gives a, a, b.
    List<String> allStrings = new ArrayList<>();
    for (StringValue stringValue : myStringValues) {
      allStrings.addAll(stringValue.getAllStrings());
    }
    return allStrings;
  }

  private int calculateNumberOfStrings() {
    int numberOfStrings = 0;
    for (StringValue stringValue : myStringValues) {
      numberOfStrings += stringValue.getNumberOfStrings();
    }
    return numberOfStrings;
  }
}
