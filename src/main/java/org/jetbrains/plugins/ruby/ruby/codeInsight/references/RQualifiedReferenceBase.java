/*
 * Resolves a member name on the type of a qualifier. The subclass supplies the object type and a
 * symbol filter, and `resolveToSymbol` asks that type for a member of the name.
 * `multiResolveInner` expands the symbol, or each variant of a multi-symbol, into resolve results
 * sorted into valid and invalid lists. A text-based lookup by qualifier and name refills both
 * lists when the type lookup yields nothing valid, and valid results are preferred over invalid
 * ones. Completion reuses the same object type with the filter in completion mode. Identity rests
 * on class, project, qualifier and name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.ResolveUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RModuleType;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RTopConstReference;

public abstract class RQualifiedReferenceBase extends RubyPolyVariantReferenceBase implements RPsiPolyVariantReference {
  /**
   * Qualifier text. In this class it is read only by the text-based fallback and by equality.
   */
  @NotNull
  protected final String myQualifier;
  /**
   * Member name to look up. During completion it may end with the completion dummy identifier,
   * which `addCompletions` trims off.
   */
  @NotNull
  protected final String myName;
  @NotNull
  private final Project myProject;

  public RQualifiedReferenceBase(@NotNull final Project project, @NotNull final String qualifier, @NotNull final String name) {
    myProject = project;
    myQualifier = qualifier;
    myName = name;
  }

  /**
   * Valid results come first, then invalid ones, then an empty array. Example: the type lookup
   * yields only invalid variants and the text lookup finds nothing, so the invalid list is cleared
   * and the method returns an empty array.
   */
  @Override
  @NotNull
  protected ResolveResult[] multiResolveInner(boolean incompleteCode) {
    final List<SymbolResolveResult> invalidResults = new ArrayList<>();
    final List<SymbolResolveResult> validResults = new ArrayList<>();
    // First resolve to symbol using current type context
    final SymbolResolveResult symbolResolveResult = resolveToSymbol();
    final Symbol symbol = symbolResolveResult.getSymbol();
    // Despite the name, this is the validity flag of the symbol result, which `resolveToSymbol`
    // sets from `isTyped()` of the object type.
    final boolean byDuckTyping = symbolResolveResult.isValidResult();
    if(symbol instanceof MultiSymbol) {
      // Multiple symbol are possible
      for(Symbol symbolVariant: ((MultiSymbol)symbol).getSymbols()) {
        // Each variant gets its own verdict from the overridable hook, so a subclass can demote
        // single variants while others stay valid.
        final boolean validVariant = isValidResult(byDuckTyping, symbolVariant);
        ResolveUtil.addVariants(
          validVariant ? validResults : invalidResults, symbolVariant, validVariant, getElement()
        );
      }
    } else if(symbol != null) {
      // Single symbol resolved
      ResolveUtil.addVariants(byDuckTyping ? validResults : invalidResults, symbol, byDuckTyping, getElement());
    }
    // Invalid results from the type lookup are dropped here, so only the text-based lookup can
    // supply invalid results from this point on.
    if(validResults.isEmpty()) {
      // No valid results before, try to use text-based resolve
      invalidResults.clear();
      ResolveUtil.addQualifiedTextBasedResults(myProject, myQualifier, myName, validResults, invalidResults);
    }
    if(!validResults.isEmpty()) {
      // Found valid results
      //noinspection ConstantConditions
      return validResults.toArray(ResolveResult.EMPTY_ARRAY);
    } else if(!invalidResults.isEmpty()) {
      // Return invalid results only
      //noinspection ConstantConditions
      return invalidResults.toArray(ResolveResult.EMPTY_ARRAY);
    } else {
      // Nothing found
      //noinspection ConstantConditions
      return ResolveResult.EMPTY_ARRAY;
    }
  }

  /**
   * Hook for subclasses to mark single variants as invalid; the default accepts a variant only when
   * the type lookup itself counts as valid.
   */
  protected boolean isValidResult(boolean byDuckTyping, Symbol symbolVariant) {
    return byDuckTyping;
  } 

  /**
   * The name is accepted if any one of the four `TextUtil` checks passes. Otherwise an
   * `IncorrectOperationException` with a localized message is thrown.
   */
  protected void checkName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    if (!(TextUtil.isCID(newName) ||
          TextUtil.isFID(newName) ||
          TextUtil.isAID(newName) ||
          TextUtil.isField(newName)
    )) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
  }

  /**
   * Uses the non-completion filter. The result is valid only when the object type reports itself
   * as typed, and `EMPTY_RESULT` is returned when the type has no matching member.
   */
  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Lets a cancelled progress abort the lookup before the possibly costly type inference.
    ProgressManager.checkCanceled();
    RType refObjectType = getRefObjectType();
    final Predicate<Symbol> filter = createCompletionFilter(false);
    // For a module type, a reference that resolves to a constant is looked up on the module's
    // generic type instead of the module type itself.
    if (refObjectType instanceof RModuleType && isConstantReference()) {
      refObjectType = ((RModuleType)refObjectType).getGenericType();
    }
    @Nullable final Symbol symbol = refObjectType.getMemberForName(myName, filter, getElement());
    if (symbol != null) {
      return SymbolResolveResult.create(symbol, refObjectType.isTyped());
    } else {
      return SymbolResolveResult.EMPTY_RESULT;
    }
  }

  /**
   * Computes the object type lazily inside the completion wrapper and offers members that match
   * the trimmed prefix, using the filter in completion mode.
   */
  @Override
  public void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
    String prefixText = myName;
    prefixText = StringUtil.trimEnd(prefixText, CompletionInitializationContext.DUMMY_IDENTIFIER_TRIMMED);
    final String prefix = prefixText;
    // The name being completed is no usage of the qualifier: while the type is inferred, it is marked as such.
    final PsiElement value = getElement() instanceof RReference ? ((RReference)getElement()).getValue() : null;
    ReferenceCompletionUtil.doWithReferenceCompletion(value, () -> {
      final RType type = getRefObjectType();
      // Colon-qualified and top-level constant references ask for modules to be listed first.
      final boolean showModulesFirst = getElement() instanceof RColonReference || getElement() instanceof RTopConstReference;
      ReferenceCompletionUtil.addLookupItemsByType(type, createCompletionFilter(true), prefix, showModulesFirst, getElement(), result);
    });
  }

  /**
   * `forCompletion` is false when resolving and true when collecting completion items, so a
   * subclass can apply different rules to the two.
   */
  @NotNull
  protected abstract Predicate<Symbol> createCompletionFilter(final boolean forCompletion);

  /**
   * Never null. It is recomputed on every resolve and every completion call.
   */
  @NotNull
  public abstract RType getRefObjectType();

  @Override
  @NotNull
  public Project getProject() {
    return myProject;
  }

  /**
   * Includes the runtime class, so two different subclasses never compare equal even when project,
   * qualifier and name match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    RQualifiedReferenceBase that = (RQualifiedReferenceBase)o;
    return Objects.equals(myProject, that.myProject) && Objects.equals(myQualifier, that.myQualifier) && Objects.equals(myName, that.myName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myProject, myQualifier, myName);
  }

  /**
   * Only a method symbol marked PRIVATE is rejected. Any other symbol, including non-method
   * symbols, passes.
   */
  protected static boolean doesSymbolHaveCorrectVisibility(@NotNull final Symbol symbol) {
    boolean result = true;
    final RMethodSymbol methodSymbol = symbol instanceof RMethodSymbol ? (RMethodSymbol)symbol : null;
    if (methodSymbol != null) {
      result = methodSymbol.getVisibility() != Visibility.PRIVATE;
    }
    return result;
  }

  /**
   * Always false when the element is not an `RReference`.
   */
  private boolean isConstantReference() {
    final PsiElement element = getElement();
    if (element instanceof RReference) {
      return RReferenceBase.doesResolveToConstant((RReference)element);
    }
    return false;
  }
}
