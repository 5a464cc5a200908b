/*
 * Treats a string or symbol literal as the name of a method, and resolves, completes and renames
 * it against the scope that encloses the reference. getScopeSymbol supplies that scope to both
 * multiResolveInner and addCompletions. When the scope is the top level, it substitutes the Object
 * constant, so a literal at file level is looked up among Object's methods. The name is the
 * literal's text, and a rename checks the new text as a method name before it rewrites the
 * literal.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class MethodReference extends StringOrSymbolReference {
  public MethodReference(@NotNull RPsiElement wholeReference,
                         @NotNull PsiElement element) {
    super(wholeReference, element);
  }

  @Override
  @NotNull
  public ResolveResult[] multiResolveInner(boolean incompleteCode) {
    // A missing scope yields an empty result, not an error.
    final Symbol scopeSymbol = getScopeSymbol();
    if (scopeSymbol == null) return ResolveResult.EMPTY_ARRAY;

    // Looks up by name among method-like symbols; a symbol that has no PSI element still gives an
    // empty result.
    final Symbol methodSymdol = SymbolUtil.findMethod(scopeSymbol, getName(), Types.METHODS_LIKE, getElement());
    final PsiElement element = methodSymdol == null ? null : methodSymdol.getPsiElement();
    final ResolveResult[] results = element == null ? ResolveResult.EMPTY_ARRAY : PsiElementResolveResult.createResults(element);

    return results;
  }

  @NotNull
  protected String getName() {
    // notNullize turns a missing literal text into an empty string, so callers never get null.
    return StringUtil.notNullize(RubyPsiUtil.getElementText(getStringOrSymbol()));
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return getName();
  }

  @Nullable
  public PsiElement handleElementRename(@NotNull String newName) throws IncorrectOperationException {
    // Only names accepted by TextUtil.isMethodName are allowed; any other name aborts the rename
    // with the rejected name in the message.
    if (!TextUtil.isMethodName(newName)) {
      throw new IncorrectOperationException(RBundle.message("rename.incorrect.name", newName));
    }
    return rename(getStringOrSymbol(), newName);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Compares by identity, so this is true only when resolution returns this exact PSI element.
    return this.resolve() == element;
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    final Symbol scopeSymbol = getScopeSymbol();
    if (scopeSymbol == null) return;

    // Walks the scope's method-like members and turns each named one into a lookup item.
    SymbolUtil.processMembers(
      scopeSymbol,
      Symbol.Filter.byTypes(Types.METHODS_LIKE),
      getElement(),
      s -> {
        final String name = s.getName();
        // Members without a name are skipped, and a null lookup item is dropped.
        if (name != null) {
          final LookupElement item = SymbolLookupUtil.createLookupItemBySymbol(s, null, null, name, true, false, false);
          if (item != null) {
            result.addElement(item);
          }
        }
        // Returning true keeps the walk going, so every matching member is offered.
        return true;
      });
  }

  @Nullable
  private Symbol getScopeSymbol() {
    Symbol scopeContext = SymbolUtil.getScopeContextWithCaching(getElement());
    // The top-level scope is replaced by the constant Object, found by its fully qualified name;
    // if that lookup returns null, callers get null too.
    if (scopeContext instanceof TopLevelSymbol) {
      scopeContext = SymbolUtil.findConstantByFQN(getProject(), FQN.of("Object"), myElement);
    }
    return scopeContext;
  }
}
