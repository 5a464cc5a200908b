/*
 * Static helpers that find a `key => value` pair among a call's arguments and reduce its value to
 * strings. getOptionAssocElement is the base: it scans the arguments for the first RAssoc whose
 * key text equals the key. getOptionValueElement takes that pair's value. The evaluate methods
 * pass the value through ConstantStringInferenceResult to get constant strings. The RPossibleCall
 * overloads only fetch the call's argument list and delegate.
 */
package org.jetbrains.plugins.ruby.ruby.interpret;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.ConstantStringInferenceResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;

public final class RubyInterpretUtil {
  private RubyInterpretUtil() {
  }

  /**
   * The value element may be null when the key is absent. The result is whatever getOnlyString
   * gives for the inferred representation.
   */
  @Contract("_, null -> null")
  public static @Nullable String evaluateOptionValue(@NotNull RPossibleCall possibleCall, @Nullable String key) {
    final RPsiElement optionElement = getOptionValueElement(possibleCall.getArguments(), key);
    final StringValue stringValue = ConstantStringInferenceResult.getStringRepresentation(optionElement);
    return stringValue.getOnlyString();
  }

  /**
   * coalesce falls back to defaultValue whenever the option is absent or yields no single string.
   */
  @Contract("_, _, !null -> !null; _, null, null -> null")
  public static @Nullable String evaluateOptionValue(@NotNull RPossibleCall possibleCall, @Nullable String key, @Nullable String defaultValue) {
    return ObjectUtils.coalesce(evaluateOptionValue(possibleCall, key), defaultValue);
  }

  @Contract("_, null -> null")
  public static @Nullable List<@Nullable String> evaluateOptionValues(@NotNull RPossibleCall call, @Nullable String key) {
    return evaluateOptionValues(call.getArguments(), key);
  }

  /**
   * An absent pair gives null. An array value maps each element to its single string and drops
   * nulls, so `:only => [:a, :b]` gives two strings. Any other value gives a one-element list, or
   * an empty list when no single string is inferred.
   */
  @Contract("_, null -> null")
  public static @Nullable List<@Nullable String> evaluateOptionValues(@NotNull List<? extends PsiElement> arguments, @Nullable String key) {
    RPsiElement optionElement = getOptionValueElement(arguments, key);
    if (optionElement == null) {
      return null;
    }

    StringValue stringValue = ConstantStringInferenceResult.getStringRepresentation(optionElement);
    if (stringValue instanceof StringValueArray) {
      return ContainerUtil.mapNotNull(((StringValueArray)stringValue).getStringValueList(), StringValue::getOnlyString);
    }
    else {
      return ContainerUtil.createMaybeSingletonList(stringValue.getOnlyString());
    }
  }

  /**
   * Only string literals and symbols are evaluated; anything else, null included, returns null
   * without running inference.
   */
  @Contract("null -> null")
  public static @Nullable String evaluateStringOrSymbolElement(@Nullable PsiElement element) {
    if (!(element instanceof RStringLiteral) && !(element instanceof RSymbol)) {
      return null;
    }
    final StringValue stringValue = ConstantStringInferenceResult.getStringRepresentation(element);
    return stringValue.getOnlyString();
  }

  @Contract("_, null -> null")
  public static @Nullable RAssoc getOptionAssocElement(@NotNull RPossibleCall possibleCall, @Nullable String key) {
    return getOptionAssocElement(possibleCall.getArguments(), key);
  }

  /**
   * Arguments that are not pairs are skipped, and with duplicate keys the first pair wins. A null
   * key never equals a key text, so it yields null as the contract states.
   */
  @Contract("_, null -> null")
  public static @Nullable RAssoc getOptionAssocElement(@NotNull List<? extends PsiElement> arguments, @Nullable String key) {
    return arguments.stream()
      .map((argument) -> ObjectUtils.tryCast(argument, RAssoc.class))
      .filter(Objects::nonNull)
      .filter((assoc) -> assoc.getKeyText().equals(key))
      .findFirst()
      .orElse(null);
  }

  /**
   * Null when no pair matches; otherwise the pair's value, which may itself be null.
   */
  @Contract("_, null -> null")
  public static @Nullable RPsiElement getOptionValueElement(@NotNull List<? extends PsiElement> arguments, @Nullable String key) {
    return ObjectUtils.doIfNotNull(getOptionAssocElement(arguments, key), RAssoc::getValue);
  }

  /**
   * An array literal yields its elements, any other value a one-element list, and an absent pair
   * null.
   */
  @Contract("_, null -> null")
  public static @Nullable List<? extends RPsiElement> getOptionValueElements(@NotNull RPossibleCall possibleCall, @Nullable String key) {
    RPsiElement optionElement = getOptionValueElement(possibleCall.getArguments(), key);
    if (optionElement instanceof RArray) {
      return ((RArray)optionElement).getElements();
    }
    else {
      return ObjectUtils.doIfNotNull(optionElement, Collections::singletonList);
    }
  }

  /**
   * Strings with substitutions such as "#{x}" are excluded; every symbol counts as simple.
   */
  @Contract("null -> false")
  public static boolean isSimpleStringOrSymbolElement(@Nullable PsiElement element) {
    return (element instanceof RStringLiteral && !((RStringLiteral)element).hasExpressionSubstitutions()) ||
           (element instanceof RSymbol);
  }
}
