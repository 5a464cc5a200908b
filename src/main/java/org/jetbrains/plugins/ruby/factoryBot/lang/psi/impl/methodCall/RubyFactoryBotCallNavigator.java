/*
 * Resolves a PSI element back to the factory, sequence or trait call it belongs to, by checking
 * where the element sits in that call: as the first (name) argument, as a value inside an
 * `aliases:` array, or as the value of a `parent:` option. Public lookups pass a predicate on the
 * call's type to private helpers, and the name-or-alias lookup tries the name position before the
 * alias position. Model fake elements skip the PSI walk and use the call they already hold. Every
 * lookup returns null when the element is in none of these positions or the call type does not
 * match.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotSequenceCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotTraitCallType;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RArrayNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

/**
 * @see org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc.RAssocNavigator
 */
public final class RubyFactoryBotCallNavigator {
  /**
   * Key text an assoc must have for its array value to count as aliases; compared exactly,
   * case-sensitive.
   */
  private static final String OPTION_ALIASES = "aliases";
  /**
   * Key text marking the option whose value names a parent factory.
   */
  private static final String OPTION_PARENT = "parent";

  private RubyFactoryBotCallNavigator() {
  }

  @Nullable
  public static RCall getFactoryCallByNameArgument(@NotNull PsiElement element) {
    return getByNameArgument(element, RubyFactoryBotFactoryCallType.class::isInstance);
  }

  @Nullable
  public static RCall getFactoryCallByParentArgument(@NotNull PsiElement element) {
    // The element must be an assoc value, e.g. `:user` in `factory :admin, parent: :user`, and the
    // call holding that assoc must be a factory call.
    RAssoc assoc = RAssocNavigator.getAssocByValue(element);

    if (assoc != null && assoc.getKeyText().equals(OPTION_PARENT)) {
      RCall call = RCallNavigator.getByRArgument(assoc);

      if (call != null && call.getCallType() instanceof RubyFactoryBotFactoryCallType) {
        return call;
      }
    }

    return null;
  }

  @Nullable
  public static RCall getModelCallByNameArgument(@NotNull PsiElement element) {
    // A fake model element already carries its call, but one standing for an alias yields null so
    // that only the real name resolves here.
    if (element instanceof RubyFactoryBotModelFakePsiElement) {
      RubyFactoryBotModelFakePsiElement modelElement = (RubyFactoryBotModelFakePsiElement) element;
      return !modelElement.isAlias() ? modelElement.getCall() : null;
    }

    return getByNameArgument(element, callType ->
        callType instanceof RubyFactoryBotFactoryCallType
            || callType instanceof RubyFactoryBotSequenceCallType
            || callType instanceof RubyFactoryBotTraitCallType
    );
  }

  @Nullable
  public static RCall getModelCallByNameOrAliasArgument(@NotNull PsiElement element) {
    // Unlike getModelCallByNameArgument, a fake element standing for an alias also returns its
    // call.
    if (element instanceof RubyFactoryBotModelFakePsiElement) {
      return ((RubyFactoryBotModelFakePsiElement) element).getCall();
    }

    return getByNameOrAliasArgument(element, callType ->
        callType instanceof RubyFactoryBotFactoryCallType
            || callType instanceof RubyFactoryBotSequenceCallType
            || callType instanceof RubyFactoryBotTraitCallType
    );
  }

  @Nullable
  private static RCall getByAliasArgument(@NotNull PsiElement element, @NotNull Predicate<RubyCallType<?>> predicate) {
    // Walks up step by step, with any missing step giving null: for `:author` in `factory :user,
    // aliases: [:author]` it finds the array, then the assoc with that array as value and key
    // `aliases`, then the call taking that assoc, then tests the call type.
    return Optional.ofNullable(RArrayNavigator.getByElement(element))
        .map(RAssocNavigator::getAssocByValue)
        .filter(assoc -> assoc.getKeyText().equals(OPTION_ALIASES))
        .map(RCallNavigator::getByRArgument)
        .filter(rCall -> predicate.test(rCall.getCallType()))
        .orElse(null);
  }

  @Nullable
  private static RCall getByNameArgument(@NotNull PsiElement element, @NotNull Predicate<RubyCallType<?>> predicate) {
    // Only the first argument counts as the name, so `:user` in `factory :user` matches but any
    // later argument does not.
    RCall call = RCallNavigator.getByFirstRArgument(element);

    if (call != null && predicate.test(call.getCallType())) {
      return call;
    }

    return null;
  }

  @Nullable
  private static RCall getByNameOrAliasArgument(@NotNull PsiElement element, @NotNull Predicate<RubyCallType<?>> predicate) {
    // Both lookups run before coalesce picks the first non-null, so the alias walk is done even
    // when the name matches.
    return ObjectUtils.coalesce(getByNameArgument(element, predicate), getByAliasArgument(element, predicate));
  }
}
