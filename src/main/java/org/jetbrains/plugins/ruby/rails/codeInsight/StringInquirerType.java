/*
 * Dynamic type for ActiveSupport::StringInquirer values. Any member name ending in "?" resolves to
 * a synthetic instance method that returns a boolean and accepts any arguments; its declaration
 * points at StringInquirer's method_missing. All other names use the normal member lookup.
 * createThis makes sure copies built by the base type stay StringInquirerType.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDynamicType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;

public class StringInquirerType extends RDynamicType {
  public StringInquirerType(@NotNull final Symbol symbol) {
    super(symbol);
  }

  @Override
  public Symbol getMemberForName(@NotNull final String name, @NotNull final Predicate<Symbol> filter, final PsiElement invocationPoint) {
    // For example, "production?" is synthesized, while "upcase" goes through the normal lookup.
    if (!name.endsWith("?")) {
      return super.getMemberForName(name, filter, invocationPoint);
    }

    final Project project = getSymbol().getProject();
    final RTypedSyntheticSymbol methodSymbol = new RTypedSyntheticSymbol(
        project,
        name,
        Type.INSTANCE_METHOD,
        getSymbol(),
        RTypeFactory.createBoolType(project),
        RTypedSyntheticSymbol.ANY_ARGUMENTS
    );
    final Symbol methodMissingSymbol = SymbolUtil.getMethodMissing(
        project,
        "ActiveSupport::StringInquirer",
        SymbolUtil.getContextRepresentingSymbol(getSymbol())
    );

    // Without a method_missing there is no synthetic method, and the result is null. With one, the
    // caller's filter still decides whether the synthetic symbol is returned.
    if (methodMissingSymbol != null) {
      methodSymbol.setLastDeclaration(methodMissingSymbol.getPsiElement());
      return filter.test(methodSymbol) ? methodSymbol : null;
    }

    return null;
  }

  @Override
  @NotNull
  protected <T extends RSymbolTypeImpl> T createThis(@Nullable final T initialObject, @NotNull final Symbol symbol) {
    // When no instance is supplied, a new StringInquirerType is passed to the base method, so the
    // copy keeps the "?" handling above.
    final RSymbolTypeImpl result = super.createThis(initialObject != null ? initialObject : (T)new StringInquirerType(symbol), symbol);
    //noinspection unchecked
    return (T)result;
  }
}
