/*
 * Supplies the call type for translate-style calls: it creates translation references for a call
 * only when i18n support is enabled for the call's module, and it accepts only calls with at least
 * one argument. Its static helpers read the `scope` and `default` hash options through
 * `RubyInterpretUtil`. Scope values are returned only when every scope element is a simple string
 * or symbol. The `default` option is split two ways: a trailing string literal gives the fallback
 * text, while symbols give fallback key elements.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.references.RubyI18nTranslateReferenceUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.EmptyCallType;

public class I18nTranslateCallType extends EmptyCallType {
  @NotNull
  private static final String OPTION_DEFAULT = "default";
  @NotNull
  private static final String OPTION_SCOPE = "scope";

  I18nTranslateCallType(@NonNls String name) {
    super(name);
  }

  @Override
  public Collection<? extends PsiReference> createReferences(RPossibleCall rCall, List<RPsiElement> args) {
    Module module = ModuleUtilCore.findModuleForPsiElement(rCall);
    // With no i18n support for the module, no references are created at all.
    if (!I18nProvider.isI18nSupportEnabled(module)) {
      return Collections.emptyList();
    }

    return RubyI18nTranslateReferenceUtil.createTranslateReferences(rCall, module);
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    // A call with no arguments, such as a bare `t`, is rejected because there is no key to
    // resolve.
    return possibleCall.getArguments().size() > 0;
  }

  @NotNull
  public static List<String> getScopeOption(@NotNull RPossibleCall possibleCall) {
    List<? extends RPsiElement> elements = RubyInterpretUtil.getOptionValueElements(possibleCall, OPTION_SCOPE);
    // `elements` is null when the option is absent. `isSimpleScopeOption` treats that case as
    // simple, so the null check here is still needed.
    if (elements != null && isSimpleScopeOption(possibleCall)) {
      return ContainerUtil.map(elements, RubyInterpretUtil::evaluateStringOrSymbolElement);
    }
    // If any scope element is not simple, the whole result is empty rather than a partial list.
    return Collections.emptyList();
  }

  @Nullable
  public static String getDefaultTranslationOption(@NotNull RPossibleCall possibleCall) {
    List<? extends RPsiElement> elements = RubyInterpretUtil.getOptionValueElements(possibleCall, OPTION_DEFAULT);
    // Only the last element counts. For `default: [:a, "text"]` this yields "text", but if the
    // last element is a symbol the result is null.
    var lastItem = ContainerUtil.getLastItem(elements);
    if (lastItem instanceof RStringLiteral) {
      return RubyInterpretUtil.evaluateStringOrSymbolElement(lastItem);
    }
    return null;
  }

  @NotNull
  public static List<PsiElement> getDefaultKeysOptionElements(@NotNull RPossibleCall possibleCall) {
    List<? extends RPsiElement> elements = RubyInterpretUtil.getOptionValueElements(possibleCall, OPTION_DEFAULT);
    if (elements == null) return Collections.emptyList();

    // Keeps only symbols, so for `default: [:a, "text"]` the result holds just the `:a` element.
    return ContainerUtil.filter(elements, RSymbol.class::isInstance);
  }

  public static boolean isSimpleScopeOption(@NotNull RPossibleCall possibleCall) {
    List<? extends RPsiElement> elements = RubyInterpretUtil.getOptionValueElements(possibleCall, OPTION_SCOPE);
    if (elements == null) {
      // An absent scope option counts as simple.
      return true;
    }

    return elements.stream().allMatch(RubyInterpretUtil::isSimpleStringOrSymbolElement);
  }
}
