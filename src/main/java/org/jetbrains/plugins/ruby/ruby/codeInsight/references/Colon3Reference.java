/*
 * Resolves a reference that has no qualifier object by looking up its text as a member of the
 * enclosing Ruby file's root symbol. Only modules, classes and constants are accepted, and
 * completion offers members from that same root under the same filter. Both resolveToSymbol and
 * addCompletions get the root from getRefValue(), so a reference outside an RFile resolves to
 * nothing and offers no completions. checkName screens the new name before a rename.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RSymbolTypeImpl;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class Colon3Reference extends RQualifiedReference {
  /**
   * Resolution and completion share this filter, so both accept exactly the same symbol kinds:
   * modules, classes or constants.
   */
  private static final Predicate<Symbol> FILTER = Symbol.Filter.byTypes(Types.MODULE_OR_CLASS_OR_CONSTANT);

  public Colon3Reference(@NotNull final RPsiElement wholeReference,
                         @NotNull final PsiElement refValue) {
    // The qualifier object is passed as null, and the lookups below start from the file root.
    super(wholeReference, null, refValue);
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Lets a long-running resolve be cancelled before any symbol work starts.
    ProgressManager.checkCanceled();

    final RFile rFile = RubyPsiUtil.getRFile(getRefValue());
    if (rFile == null) {
      return SymbolResolveResult.EMPTY_RESULT;
    }

    final Symbol root = SymbolUtil.getRootSymbol(rFile);
    // The full text of the reference value is the member name, so a value reading Foo looks up a
    // root member Foo that passes FILTER.
    final Symbol symbol = new RSymbolTypeImpl(root).getMemberForName(getRefValue().getText(), FILTER, getElement());
    return symbol != null ? SymbolResolveResult.create(symbol) : SymbolResolveResult.EMPTY_RESULT;
  }

  @Override
  protected void checkName(@NonNls @NotNull String newName) throws IncorrectOperationException {
    // Renaming to the current name is rejected rather than treated as a no-op.
    if (Comparing.equal(myName, newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.same.name"));
    }
    // The new name must pass at least one of the two TextUtil identifier checks, or the rename
    // fails with the rejected name in the message.
    if (!TextUtil.isCID(newName) && !TextUtil.isFID(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    PsiElement refValue = getRefValue();
    // The file check and the root lookup run inside the callback given to the helper along with
    // refValue, not before it.
    ReferenceCompletionUtil.doWithReferenceCompletion(refValue, () -> {
      RFile rFile = RubyPsiUtil.getRFile(refValue);
      if (rFile == null) return;

      Symbol root = SymbolUtil.getRootSymbol(rFile);
      // Candidates come from the same root and FILTER that resolveToSymbol uses, so offered names
      // match what resolution searches.
      ReferenceCompletionUtil.addLookupItemsByType(new RSymbolTypeImpl(root), FILTER, null, true, getElement(), result);
    });
  }
}
