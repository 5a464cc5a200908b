/*
 * Builds StringValue nodes and reads from them. The combining factories compute how many strings
 * the new node could produce. They return InvalidStringValue.INSTANCE when that count is zero or
 * above StringValue.MAX_NUMBER_OF_STRINGS, which keeps later enumeration bounded.
 * appendStringValueArrayLists pulls element values out of arrays and hashes, looking through
 * unions on the way. getAnyString builds one sample string by following the first branch of each
 * union.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringValueUtil {
  @Nullable
  public static String getAnyString(@NotNull StringValue stringValue) {
    // The invalid instance is detected by identity, which works because it is a singleton.
    if (stringValue == InvalidStringValue.INSTANCE) {
      return null;
    }
    StringBuilder stringBuilder = new StringBuilder();
    // Parts other than constants, concatenations and unions (arrays, hashes, an invalid first
    // union branch) append nothing, so the result may be empty or only partial.
    appendAnyString(stringValue, stringBuilder);
    return stringBuilder.toString();
  }

  /**
   * String can be null, when we meet at least one non-constant part, like `'name' + self.name`.
   * We want to know this moment, to be able to reflect this situation in further reasoning.
   *
   * @param string constant string or null if we met at least one non-constant part
   * @return NotNull StringValue object
   */
  @NotNull
  public static StringValue createConstantStringValue(@Nullable String string) {
    // A string longer than the registry limit (default 2000 characters) is treated like a
    // non-constant one, so a 2001-character literal becomes invalid.
    int limit = Registry.intValue("ruby.index.string.limit", 2000);
    if (string == null || string.length() > limit) {
      return InvalidStringValue.INSTANCE;
    }
    return new ConstantStringValue(string);
  }

  @NotNull
  public static StringValue createStringValueConcatenation(@NotNull List<StringValue> stringParts) {
    // A single part is returned unwrapped and skips the size check. An empty list passes the loop
    // with size 1 and becomes a concatenation yielding one empty string.
    if (stringParts.size() == 1) {
      return stringParts.get(0);
    }
    int size = 1;
    for (StringValue value : stringParts) {
      if (value == null) {
        return InvalidStringValue.INSTANCE;
      }
      int valueSize = value.getNumberOfStrings();
      size *= valueSize;
      // Counts multiply: two parts with three strings each give 9. An invalid part (count 0) or a
      // product above the limit invalidates the whole concatenation, and checking inside the loop
      // stops at the first such part.
      if (size == 0 || size > StringValue.MAX_NUMBER_OF_STRINGS) {
        return InvalidStringValue.INSTANCE;
      }
    }
    return new StringValueConcatenation(stringParts);
  }

  @NotNull
  public static StringValue createStringValueUnion(@NotNull List<StringValue> stringValues) {
    if (stringValues.size() == 1) {
      return stringValues.get(0);
    }
    int size = 0;
    boolean hasNullValues = false;
    for (StringValue value : stringValues) {
      // Unlike in a concatenation, a null branch is skipped instead of invalidating the union.
      if (value == null) {
        hasNullValues = true;
        continue;
      }
      int valueSize = value.getNumberOfStrings();
      // Counts add: 'a' or ('b' or 'c') gives 1 + 2 = 3.
      size += valueSize;
      if (size > StringValue.MAX_NUMBER_OF_STRINGS) {
        return InvalidStringValue.INSTANCE;
      }
    }
    // An empty list ends here, as do branches that are all null or invalid. Invalid branches
    // beside real ones are kept and simply add no strings.
    if (size == 0) {
      return InvalidStringValue.INSTANCE;
    }
    if (hasNullValues) {
      // Nulls are filtered out only when present; otherwise the caller's list is stored as is.
      stringValues = ContainerUtil.filter(stringValues, Objects::nonNull);
    }
    return new StringValueUnion(stringValues);
  }

  @NotNull
  public static StringValue createStringValueArray(@NotNull List<StringValue> stringValues) {
    int size = 0;
    boolean hasNullValues = false;
    for (StringValue value : stringValues) {
      if (value == null) {
        hasNullValues = true;
        continue;
      }
      int valueSize = value.getNumberOfStrings();
      size += valueSize;
    }
    // The total is checked only after all elements are summed, so an array whose elements offer no
    // strings at all is rejected.
    if (size > StringValue.MAX_NUMBER_OF_STRINGS || size == 0) {
      return InvalidStringValue.INSTANCE;
    }
    if (hasNullValues) {
      // Null elements become InvalidStringValue instead of being dropped, so element positions
      // stay unchanged.
      stringValues = ContainerUtil.map(stringValues, stringValue -> stringValue != null ? stringValue : InvalidStringValue.INSTANCE);
    }
    return new StringValueArray(stringValues);
  }

  @NotNull
  public static StringValue createStringValueHash(@NotNull Map<StringValue, StringValue> map) {
    int size = 0;
    for (Map.Entry<StringValue, StringValue> entry : map.entrySet()) {
      // Each entry adds its key's and value's counts, e.g. {'a' => 'b' or 'c'} counts 1 + 2 = 3;
      // keys and values are dereferenced, so neither may be null.
      size += entry.getKey().getNumberOfStrings() + entry.getValue().getNumberOfStrings();
    }
    if (size > StringValue.MAX_NUMBER_OF_STRINGS || size == 0) {
      return InvalidStringValue.INSTANCE;
    }
    return new StringValueHash(map);
  }

  public static void appendStringValueArrayLists(@Nullable StringValue stringValue,
                                                 @NotNull List<StringValue> stringValueList,
                                                 int parameterNumber,
                                                 int totalNumberOfParameters) {
    // Arrays supply their elements only for parameter 0. Hashes supply keys for parameter 0 and
    // values otherwise, but only when exactly two parameters are expected. Any other value,
    // including null, adds nothing.
    if (stringValue instanceof StringValueUnion) {
      for (StringValue value : ((StringValueUnion)stringValue).getStringValues()) {
        appendStringValueArrayLists(value, stringValueList, parameterNumber, totalNumberOfParameters);
      }
    }
    else if (parameterNumber == 0 && stringValue instanceof StringValueArray) {
      stringValueList.addAll(((StringValueArray)stringValue).getStringValueList());
    }
    else if (totalNumberOfParameters == 2 && stringValue instanceof StringValueHash) {
      Collection<StringValue> stringValues;
      if (parameterNumber == 0) {
        stringValues = ((StringValueHash)stringValue).getStringValueMap().keySet();
      }
      else {
        stringValues = ((StringValueHash)stringValue).getStringValueMap().values();
      }
      stringValueList.addAll(stringValues);
    }
  }

  /**
   * This method appends one of the possible strings into StringBuilder, taking the first choice of every union
   * instead of finding all possibilities.
   *
   * @param stringValue   string value in question
   * @param stringBuilder builder the chosen string is appended to
   */
  private static void appendAnyString(@NotNull StringValue stringValue, @NotNull StringBuilder stringBuilder) {
    // Getting first possible choice for any kind of union
    while (stringValue instanceof StringValueUnion) {
      // Only the first branch is followed, so ('b' or 'c') samples as "b".
      stringValue = ((StringValueUnion)stringValue).getStringValues().get(0);
    }

    if (stringValue instanceof ConstantStringValue) {
      stringBuilder.append(((ConstantStringValue)stringValue).getString());
    }
    else if (stringValue instanceof StringValueConcatenation) {
      // Parts are appended in order, each reduced the same way, so 'a' + ('b' or 'c') yields "ab".
      for (StringValue stringPart : ((StringValueConcatenation)stringValue).getStringParts()) {
        appendAnyString(stringPart, stringBuilder);
      }
    }
  }
}
