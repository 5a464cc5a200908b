/*
 * Base for Ruby references whose lookups run against a separate real-context element rather than
 * the reference element. multiResolveInner calls resolveToSymbol, expands the symbol into PSI
 * variants through ResolveUtil, and falls back to text-based matches when that gives none. The
 * default resolveToSymbol looks up the element's name in the real context's scope as a constant or
 * a method, as each subclass chooses via isConstantReference. Completion draws its filter and
 * context from the same real context. Equality and hashing include the real context, so two
 * references on one element with different contexts are not equal.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.Consumer;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SingletonClassSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public abstract class RPsiPolyVariantReferenceBase extends RubyPolyVariantReferenceWithPsiElement implements RPsiPolyVariantReference {
  /**
   * Element whose scope, access context and validity drive resolution and completion; it may
   * differ from myElement.
   */
  @NotNull
  protected final RPsiElement myRealContext;

  /**
   * @deprecated - arg Project is not used, use another constructor without it
   */
  @Deprecated
  public RPsiPolyVariantReferenceBase(final Project project, @NotNull final PsiElement element, @NotNull final RPsiElement realContext) {
    // The project argument is ignored.
    this(element, realContext);
  }

  protected RPsiPolyVariantReferenceBase(@NotNull final PsiElement element, @NotNull final RPsiElement realContext) {
    super(element);
    myRealContext = realContext;
  }

  /**
   * @return true if reference can be to constant, false - to method
   */
  protected abstract boolean isConstantReference();

  @NotNull
  @Override
  public TextRange getRangeInElement() {
    return new TextRange(0, myElement.getTextLength());
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return myElement.getText();
  }

  @Override
  @NotNull
  protected ResolveResult[] multiResolveInner(boolean incompleteCode) {
    final List<SymbolResolveResult> target = new ArrayList<>();

    // Subclasses may override resolveToSymbol, so this dispatches to their lookup.
    final SymbolResolveResult symbolResolveResult = resolveToSymbol();
    final Symbol symbol = symbolResolveResult.getSymbol();
    if (symbol != null) {
      // The validity flag of the symbol result is passed through to ResolveUtil along with the
      // symbol.
      ResolveUtil.addVariants(target, symbol, symbolResolveResult.isValidResult(), getElement());
    }
    // The fallback runs both when no symbol was found and when a symbol produced no variants.
    if (target.isEmpty()) {
      addTextBasedResolveResults(target);
    }

    return target.toArray(ResolveResult.EMPTY_ARRAY);
  }

  protected void addTextBasedResolveResults(final List<SymbolResolveResult> target) {
    target.addAll(ResolveUtil.getTextBasedResults(myElement, getName()));
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext matchResult, @NotNull final CompletionResultSet result) {
    Runnable runnable = () -> {
      final Predicate<Symbol> filter = createFilter();
      Context context = Context.getContext(myRealContext);
      addCompletionVariants(filter, context, result);

    };
    // A container context is completed directly, without reference-completion mode.
    if (myRealContext instanceof RContainer) {
      runnable.run();
    }
    else {
      //run the completion with reference completion enabled for both the copy and the original element
      RPsiElement original = CompletionUtil.getOriginalElement(myRealContext);
      ReferenceCompletionUtil.doWithReferenceCompletion(myRealContext,
                                                        () -> ReferenceCompletionUtil.doWithReferenceCompletion(original, runnable));
    }
  }

  protected void addCompletionVariants(@NotNull final Predicate<Symbol> filter, final Context context, @NotNull final Consumer<LookupElement> elementConsumer) {
    ReferenceCompletionUtil.addLookupItems(myRealContext, filter, context, elementConsumer);
  }

  @NotNull
  protected Predicate<Symbol> createFilter() {
    return RubyCompletionProvider.createCompletionFilter(myRealContext);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    // Uses the element's name with the empty-context resolve type set. Both a null symbol and a
    // failed lookup become EMPTY_RESULT, never null.
    Symbol symbol = resolveToSymbol(getName(), Types.EMPTY_CONTEXT_RESOLVE_TYPES);
    return symbol != null ? SymbolResolveResult.create(symbol) : SymbolResolveResult.EMPTY_RESULT;
  }

  protected String getName() {
    // Named elements supply their name, which may be null; other elements fall back to their full
    // text.
    return myElement instanceof PsiNamedElement ? ((PsiNamedElement) myElement).getName() : myElement.getText();
  }

  @Nullable
  protected final Symbol resolveToSymbol(@Nullable final String name, final TypeSet acceptableTypes) {
    // A null name or an invalid real context returns null before any scope lookup runs.
    if (name == null || !myRealContext.isValid()) return null;
    Symbol symbolContext = SymbolUtil.getScopeContextWithCaching(myRealContext);
    if (symbolContext == null) {
      return null;
    }
    // The name is parsed as a possibly qualified name, so the lookup can follow a qualified path.
    final FQN fqn = FQN.Builder.fromString(name);
    if (isConstantReference()) {
      // Constant lookups accept only module, class or constant symbols that are also in
      // acceptableTypes.
      return SymbolUtil.lookupConstant(symbolContext, myRealContext, fqn, Types.MODULE_OR_CLASS_OR_CONSTANT.intersect(acceptableTypes), myElement);
    }
    else {
      //instance or class method
      final Context context = Context.getContext(myRealContext);
      // Class access moves the search to the singleton class so class-level methods are found.
      // Instance access from inside a singleton class moves back to its origin symbol. Otherwise,
      // the scope context is used as is.
      if (context.getAccess().acceptClass()) {
        symbolContext = symbolContext.getSingletonClassSymbol();
      }
      else if (context.getAccess().acceptInstance() && symbolContext instanceof SingletonClassSymbol) {
        symbolContext = ((SingletonClassSymbol)symbolContext).getOriginSymbol();
      }
      // Either switch can leave no symbol, which ends the method lookup with null.
      if (symbolContext == null) {
        return null;
      }
      return SymbolUtil.lookupMethod(symbolContext, fqn, acceptableTypes, myElement);
    }
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The inherited comparison must also match before the real contexts are compared.
    if (!super.equals(o)) return false;

    RPsiPolyVariantReferenceBase that = (RPsiPolyVariantReferenceBase)o;

    if (!myRealContext.equals(that.myRealContext)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Folds in the real context so the hash stays consistent with equals.
    result = 31 * result + myRealContext.hashCode();
    return result;
  }
}
