/*
 * Resolves a qualified call whose receiver has a class type over a singleton class symbol. When
 * such a call would otherwise reach the built-in Class#new, it resolves to the instance method
 * initialize of the receiver's class. Any other receiver or target keeps the resolution inherited
 * from RQualifiedReference.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.CoreFqns;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RClassType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public class NewQualifiedReference extends RQualifiedReference {

  public NewQualifiedReference(@NotNull RPsiElement wholeReference,
                               @Nullable RPsiElement refObject,
                               @NotNull PsiElement refValue) {
    super(wholeReference, refObject, refValue);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    final RPsiElement refObject = getRefObject();
    // A receiver that is not an expression gets the empty type, which fails the next check and
    // falls back to the default.
    final RType refObjectType = (refObject instanceof RExpression) ? ((RExpression)refObject).getType() : REmptyType.INSTANCE;
    if (!(refObjectType instanceof RClassType)) return super.resolveToSymbol();
    final RType originalType = ((RClassType)refObjectType).getOriginalType();
    if (!(originalType instanceof RSymbolTypeImpl)) return super.resolveToSymbol();
    final Symbol symbol = ((RSymbolTypeImpl)originalType).getSymbol();

    // The default result is computed only once the receiver qualifies, and it is reused as the
    // fallback below.
    final SymbolResolveResult defaultResult = super.resolveToSymbol();
    final Symbol newSymbol = defaultResult.getSymbol();
    // Keeps the default when the receiver symbol is not a singleton class, or when the default
    // found something other than Class#new; a null default symbol still goes on to the initialize
    // search.
    if (!(symbol instanceof SingletonClassSymbol) ||
        newSymbol != null && !CoreFqns.CLASS_NEW.equals(newSymbol.getFQNWithNesting())) {
      return defaultResult;
    }

    // initialize is searched through the hierarchy of the origin symbol, so an inherited
    // initializer is found as well.
    final Symbol initializeSymbol = SymbolUtil.findSymbolInHierarchy(((SingletonClassSymbol)symbol).getOriginSymbol(),
                                                                     "initialize", Type.INSTANCE_METHOD.asSet(), refObject);
    if (initializeSymbol != null) {
      return SymbolResolveResult.create(initializeSymbol);
    }
    return defaultResult;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newName) throws IncorrectOperationException {
    // Returns null and does nothing to the element when asked to rename.
    return null;
  }
}
