package org.jetbrains.plugins.ruby.ruby.codeInsight.values;

import com.intellij.openapi.util.registry.Registry;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * One of this types will be generated for every meaningful string expression, like 'string', 'string' + 'concatenation', 'string'.meth, etc.
 * </p>
 * <p>
 * Classes, implementing this interface, should store information about possible values. Consider path method argument:
 * <code>
 *   def meth(path)<br/>
 *   ...<br/>
 *   end<br/>
 * </code>
 * And two different calls:
 * <code>
 *   call1 -> 'some_literal_constant'<br/>
 *   call2 -> 'literal' + '_' + 'that_depends' + '_' + self.to_s
 * </code>
 * Correct behaviour for 1st case is to store single constant: 'some_literal_constant',
 * while for 2nd case we should store all sub-strings and all word-parts, that are not constants.
 * </p>
 * <p>
 * The workflow is following. During stubs calculation we store such objects to the stub.
 * After that, during index calculation stage we try to enumerate all possible values of such object,
 * if we are not able (in case, when some dynamic value is used) - we store only accessible part.
 * </p>
 * <p>
 * So, if you have single constant object with value 'some_value', indexes will be:
 * <ul>
 * <li>some_value -> value of single-constant-holder</li>
 * </ul>
 * </p>
 * While complex string like: 'some_value' + '_' + 'blabla' + '_' + self.to_s will have following indexes:
 * <ul>
 * <li>some_value -> object itself</li>
 * <li>_ -> object itself</li>
 * <li>blabla -> object itself</li>
 * </ul>
 * And also special index, holding what we are unable to resolve, like following:
 * <ul>
 * <li>for some objects Object is used</li>
 * <li>for special cases like `a.b` method is used</li>
 * </ul>
 */
public interface StringValue {
  /**
   * Read from the registry once, when the interface is initialized (default 132). The
   * StringValueUtil factories return InvalidStringValue when a concatenation, union, array or hash
   * would count more strings than this. Every implementation keeps getNumberOfStrings() equal to
   * getAllStrings().size(), so the count bounds enumeration without building the list.
   */
  int MAX_NUMBER_OF_STRINGS = Registry.intValue("string.value.max.number.of.strings", 132);

  /**
   * Returns number of strings, that this instance can return using {@link #getAllStrings()} method.
   *
   * @return number of strings
   */
  int getNumberOfStrings();

  /**
   * Returns all possible strings, that this object can have. Usually for concatenation objects
   * it will generate all possibilities for all parts.
   *
   * @return all possible strings that this symbol can hold
   */
  @NotNull
  List<String> getAllStrings();

  /**
   * Returns the only string this value can have.
   *
   * @return single possible string or null otherwise (empty or more that one values)
   */
  @Nullable
  default String getOnlyString() {
    // Builds the full list first, so a concatenation enumerates every combination just to answer.
    // The result is null for zero or several strings.
    return ContainerUtil.getOnlyItem(getAllStrings());
  }
}
