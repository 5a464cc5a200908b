/*
 * Default Ruby completion provider. It builds lookup items only for symbols whose FQN has a
 * parameter definition. It picks a symbol filter from the completion context or from the kind of
 * element being completed. It vetoes reserved words where a keyword cannot appear: parameter
 * declarations, class, module or method names, RSymbol objects, alias statements and
 * parameter-definition references. The do keyword is allowed in a parameter-definition reference
 * only when that parameter is optional.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefManager;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.RSymbolNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public final class RubyCompletionProviderBase extends RubyCompletionProvider {
  /**
   * Fallback insert handler creator, used when the caller passes no handler.
   */
  private static final MethodInsertHandlerCreator NO_SIGNATURE = SymbolLookupUtil.createNoSignatureHandlerCreator();

  public static final Predicate<Symbol> NAME_FILTER =
    symbol -> {
      final String name = symbol.getName();
      if (name != null && !name.isEmpty()) {
        final char c = name.charAt(0);
        return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || '_' == c || '@' == c || '$' == c;
      }
      return false;
    };

  @Override
  public LookupElement
  createLookupItem(@NotNull final Symbol symbol,
                   final String name,
                   final boolean bold,
                   @Nullable final Symbol typeSourceSymbol,
                   final RType originalType,
                   final boolean isInsertHandlerCanBeApplied,
                   final MethodInsertHandlerCreator insertHandler,
                   final FQN symbolFQN) {
    // Without an FQN no parameter definition can be looked up, so no item is produced.
    if (symbolFQN == null) {
      return null;
    }
    
    // Show handlers with symbol fqn only for parametrized types
    final ParamDefExpression paramdef = ParamDefManager.getInstance().getParamDefExpression(symbolFQN);
    if (paramdef == null) {
      return null;
    }
    
    return SymbolLookupUtil.createLookupItemImpl(symbol, originalType, name, bold,
                                                 isInsertHandlerCanBeApplied, insertHandler != null ? insertHandler : NO_SIGNATURE);
  }

  @Nullable
  @Override
  protected Predicate<Symbol> getCompletionFilter(final RPsiElement psiElement) {
    // A recognised completion context supplies its own filter and takes precedence over the
    // element-kind rules below.
    final CompletionResolveContext context = ReferenceCompletionUtil.getContextType(psiElement);
    if (context != null) {
      return context.getFilter(psiElement);
    }
    else {
      final String name = psiElement.getName();
      // During completion the platform inserts the dummy identifier at the caret. A name ending
      // with it therefore marks the element being completed.
      final boolean isCompletion = name != null && name.endsWith(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED);
      if (psiElement instanceof RReference) {
        // RTopConstReference allows only class, module and constant symbols. A reference resolving
        // to a constant also allows methods, but only while it is being completed. Any other
        // reference allows only methods.
        return psiElement instanceof RTopConstReference ? Symbol.Filter.byTypes(SymbolUtil.getClassModuleConstantTypes()) :
               RReferenceBase.doesResolveToConstant((RReference)psiElement) ? Symbol.Filter.byTypes(SymbolUtil.getClassModuleConstantTypes()).or(
                 (Predicate<Symbol>)symbol -> isCompletion && Symbol.Filter.byTypes(SymbolUtil.getMethodTypes()).test(symbol))
               : Symbol.Filter.byTypes(SymbolUtil.getMethodTypes());
      }
      else if (psiElement instanceof PsiNamedElement) {
        // Named elements that are not references fall back to NAME_FILTER.
        return NAME_FILTER;
      }
      return Symbol.Filter.ACCEPT_ALL;
    }
  }

  @Override
  protected boolean acceptReswords(final RPsiElement psiElement) {
    // Each check below is a position where keywords are refused; reaching the end means keywords
    // are offered.
    if (ReferenceCompletionUtil.getContextType(psiElement) != null) {
      return false;
    }
    if ((psiElement instanceof RIdentifier && ((RIdentifier)psiElement).isParameterDeclaration())
      || (psiElement instanceof RConstantImpl && ((RConstantImpl)psiElement).isInParameterPosition()))
    {
      return false;
    }

    if (RubyPsiUtil.isClassModuleOrMethodName(psiElement)) {
      return false;
    }
    // A non-null result means the element belongs to an RSymbol, where keywords are refused.
    final RSymbol unresolvedSymbol = RSymbolNavigator.getSymbolByObject(psiElement);
    if (unresolvedSymbol != null) {
      return false;
    }
    if (psiElement.getParent() instanceof RAliasStatement) {
      return false;
    }
    final PsiReference reference = psiElement.getReference();
    if (reference instanceof ParamDefReference) {
      return false;
    }
    return true;
  }

  @Override
  protected boolean acceptDoKeyword(final RPsiElement psiElement) {
    final PsiReference reference = psiElement.getReference();
    if (reference instanceof ParamDefReference) {
      final ParamDefReference paramDefReference = (ParamDefReference)reference;
      // Answers directly from the parameter's optional flag. This class's own acceptReswords
      // always refuses a ParamDefReference, so the general check would always deny do here.
      return paramDefReference.isOptional();
    }
    // Consults every registered provider, not just this one, so any provider's veto on reserved
    // words also blocks do.
    return areReswordsAvailable(psiElement);
  }
}
