/*
 * Reference for a Ruby identifier that resolves parameters and local variables to a local-variable
 * symbol and leaves every other identifier to the inherited resolution. Completion is suppressed
 * where the identifier is a parameter declaration. isReferenceTo first compares names; for a local
 * or a parameter declaration it then requires the other identifier to be of the same kind and,
 * when both carry scope variables, to share the same scope, and other cases fall through to the
 * parent check.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RIdentifierReference extends RNamedReference {

  @Deprecated
  public RIdentifierReference(Project project, RIdentifier element, RPsiElement realContext) {
    this(element, realContext);
  }

  public RIdentifierReference(@NotNull RIdentifier element, @NotNull RPsiElement realContext) {
    super(element, realContext);
  }

  @Override
  protected boolean isConstantReference() {
    return false;
  }

  @NotNull
  @Override
  public SymbolResolveResult resolveToSymbol() {
    ProgressManager.checkCanceled();
    final RIdentifier identifier =  (RIdentifier)myElement;
    if (identifier.isParameter() || identifier.isLocalVariable()) {
      Symbol symbol = SymbolUtil.createLocalVariableSymbol(identifier, identifier.getName());
      // A null local symbol gives an empty result rather than falling back to the inherited
      // resolution.
      return (symbol != null ? SymbolResolveResult.create(symbol) : SymbolResolveResult.EMPTY_RESULT);
    }
    else {
      return super.resolveToSymbol();
    }
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    // No variants are offered while the identifier is itself a parameter declaration.
    if (((RIdentifier)myElement).isParameterDeclaration()) return;

    super.addCompletions(parameters, context, result);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    final RIdentifier identifier = (RIdentifier)myElement;
    if (element instanceof RIdentifier) {
      final RIdentifier anotherIdentifier = (RIdentifier)element;
      // Different names return false at once, without consulting the parent check.
      if (!Comparing.equal(identifier.getName(), anotherIdentifier.getName())) {
        return false;
      }

      final Scope scope = ScopeUtil.getScope(identifier);
      // An identifier with no scope never matches anything, and the parent check is skipped as
      // well.
      if (scope == null) {
        return false;
      }
      if (identifier.isParameterDeclaration() || identifier.isLocalVariable()) {
        // A local or parameter declaration never matches an identifier that is neither a local nor
        // a parameter declaration, even when the names are equal.
        if (!anotherIdentifier.isParameterDeclaration() && !anotherIdentifier.isLocalVariable()) {
          return false;
        }
        final ScopeVariable variable = identifier.getScopeVariable();
        final ScopeVariable anotherVariable = anotherIdentifier.getScopeVariable();
        // If either scope variable is missing, the equal name is enough; otherwise the scopes are
        // compared by identity, so a local x in two separate methods gives false.
        return variable == null || anotherVariable == null || variable.getScope() == anotherVariable.getScope();
      }
    }

    // Reached for targets that are not identifiers and for identifiers that are neither parameter
    // declarations nor locals.
    return super.isReferenceTo(element);
  }
}
