package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * In case if one may enumerate all concatenation parts, this object will enumerate all possible permutations of left and right side strings.
 * But in case if there's one dynamic part (one({@link org.jetbrains.plugins.ruby.ruby.codeInsight.values.InvalidStringValue}), then it is not possible to enumerate.
 *
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue
 */
public class StringValueConcatenation implements StringValue {
  private final List<StringValue> myStringParts;
  /**
   * -1 means not computed yet; volatile, so a racing thread at worst computes the same product
   * again.
   */
  private volatile int myNumberOfStrings;

  StringValueConcatenation(@NotNull List<StringValue> stringParts) {
    myNumberOfStrings = -1;
    myStringParts = stringParts;
  }

  public List<StringValue> getStringParts() {
    return myStringParts;
  }

  @Override
  public int getNumberOfStrings() {
    if (myNumberOfStrings == -1) {
      // calculate only when need
      myNumberOfStrings = calculateNumberOfStrings();
    }
    return myNumberOfStrings;
  }

  @Override
  @NotNull
  public List<String> getAllStrings() {
    // Yields the cartesian product in part order, with the leftmost part varying slowest: ('a' or
    // 'b') + ('c' or 'd') gives ac, ad, bc, bd. No parts gives one empty string, and a part with
    // no strings gives none.
    List<List<String>> allStringParts = new ArrayList<>();
    for (StringValue stringPart : myStringParts) {
      allStringParts.add(stringPart.getAllStrings());
    }
    List<String> allStrings = new ArrayList<>();
    recursivelyGetAllStrings(allStringParts, new StringBuilder(), allStrings, 0);
    return allStrings;
  }

  // Every combination of part strings is a result, so the count is the product of the parts' counts,
  // e.g. 'a' + ('b' or 'c') gives 'ab', 'ac' (1 * 2 = 2).
  private int calculateNumberOfStrings() {
    int numberOfStrings = 1;
    for (StringValue value : myStringParts) {
      numberOfStrings *= value.getNumberOfStrings();
    }
    return numberOfStrings;
  }

  private static void recursivelyGetAllStrings(@NotNull List<List<String>> allStringParts,
                                               @NotNull StringBuilder stringBuilder,
                                               @NotNull List<String> resultStrings,
                                               int currentIteration) {
    // Every part has contributed one string, so the builder holds one complete combination.
    if (currentIteration == allStringParts.size()) {
      resultStrings.add(stringBuilder.toString());
    }
    else {
      // preserving StringBuilder's length to remove all the changes caused by further part changing
      int initialLength = stringBuilder.length();
      for (String actualStringPart : allStringParts.get(currentIteration)) {
        stringBuilder.append(actualStringPart);
        recursivelyGetAllStrings(allStringParts, stringBuilder, resultStrings, currentIteration + 1);
        stringBuilder.setLength(initialLength);
      }
    }
  }
}
