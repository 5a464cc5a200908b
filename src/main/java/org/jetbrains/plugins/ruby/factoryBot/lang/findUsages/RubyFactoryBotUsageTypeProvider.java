/*
 * Sorts each found usage of a factory bot model into one of four labelled groups, or returns null
 * so that other providers decide. The checks run in a fixed order, and the first match wins. A
 * symbol is classified only when the search target is a model. A model call's name or alias
 * argument is a partial declaration, and a parent-option argument is inheritance. Anything inside
 * a factory or trait block call is a definition. A remaining reference that resolves to a factory
 * or trait reference parameter is a definition inside a define or modify block, and a build
 * strategy usage elsewhere.
 */
package org.jetbrains.plugins.ruby.factoryBot.lang.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.usages.PsiElementUsageTarget;
import com.intellij.usages.UsageTarget;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProviderEx;
import com.intellij.util.ObjectUtils;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotCallTypeProvider;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotFactoryCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes.RubyFactoryBotTraitCallType;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.paramDefs.RubyFactoryBotFactoryRefParam;
import org.jetbrains.plugins.ruby.factoryBot.codeInsight.paramDefs.RubyFactoryBotTraitRefParam;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.methodCall.RubyFactoryBotCallNavigator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public final class RubyFactoryBotUsageTypeProvider implements UsageTypeProviderEx {

  /**
   * Group labels returned by the classification below.
   */
  private static final UsageType PARTIAL_DECLARATION = new UsageType("Partial declaration");
  private static final UsageType BUILD_STRATEGY = new UsageType("Usage in build strategy");
  private static final UsageType DEFINITION = new UsageType("Usage in factory/trait definition");
  private static final UsageType INHERITANCE = new UsageType("Usage in parent option");

  @Nullable
  @Override
  public UsageType getUsageType(@NotNull PsiElement element) {
    // With no targets, isModelCall returns false, so any RSymbol element yields null here.
    return getUsageType(element, UsageTarget.EMPTY_ARRAY);
  }

  @Nullable
  @Override
  public UsageType getUsageType(@NotNull PsiElement element, @NotNull UsageTarget[] targets) {
    // Symbols are only classified when some search target is a model, which keeps unrelated symbol
    // matches out of these groups.
    if (element instanceof RSymbol && !isModelCall(targets)) return null;
    // Checked before the block test, so a name or alias argument inside a factory block is
    // reported as a partial declaration, not as a definition.
    if (RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(element) != null) return PARTIAL_DECLARATION;
    if (RubyFactoryBotCallNavigator.getFactoryCallByParentArgument(element) != null) return INHERITANCE;

    // Reads the call type of the nearest enclosing block call, casting that call to RPossibleCall;
    // null when the element sits in no block call.
    final RubyCallType<?> containingRBlockCallType = ObjectUtils.doIfNotNull(
      RubyPsiUtil.getContainingRBlockCall(element),
      parent -> (RubyCallType<?>)((RPossibleCall)parent).getCallType()
    );
    if (containingRBlockCallType instanceof RubyFactoryBotFactoryCallType ||
        containingRBlockCallType instanceof RubyFactoryBotTraitCallType) return DEFINITION;

    // Resolves the matching parameter definition only if the reference is a ParamDefReference;
    // otherwise it is null and the next check returns null.
    final ParamDef refParamDef = ObjectUtils.doIfCast(
      element.getReference(),
      ParamDefReference.class,
      ParamDefReference::findMatchingVariant
    );

    if (!(refParamDef instanceof RubyFactoryBotFactoryRefParam) &&
        !(refParamDef instanceof RubyFactoryBotTraitRefParam)) return null;

    // A factory or trait reference inside a define or modify block is a definition; anywhere else
    // it counts as a build strategy usage.
    return RubyFactoryBotCallTypeProvider.isInFactoryBotDefineOrModifyBlockCall(element) ? DEFINITION : BUILD_STRATEGY;
  }

  /**
   * Skips targets that are not PSI element targets, and returns false for an empty array. Returns
   * true when any target is a model fake element or the name or alias argument of a model call.
   */
  private static boolean isModelCall(@NotNull UsageTarget[] targets) {
    return Stream.of(targets)
      .filter(PsiElementUsageTarget.class::isInstance)
      .map(PsiElementUsageTarget.class::cast)
      .map(PsiElementUsageTarget::getElement)
      .anyMatch(e -> e instanceof RubyFactoryBotModelFakePsiElement
                     || RubyFactoryBotCallNavigator.getModelCallByNameOrAliasArgument(e) != null);
  }
}
