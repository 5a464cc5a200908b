/*
 * PSI element for a numbered parameter. Ruby visitors get a dedicated callback, and its type comes
 * from the shared type-inference cache. RNumberedParameterReference supplies both the reference,
 * built anew on each call, and the scope holder that bounds usage search, so searches stay local
 * when a holder exists. Renaming is always refused.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RNumberedParameterReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RNumberedParameter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RNumberedParameterImpl extends RPsiElementBaseImpl implements RNumberedParameter {
  public RNumberedParameterImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the specific callback, and any other visitor falls back to the generic
    // handling in the base class.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRNumberedParameter(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public Icon getIcon(int flags) {
    return AllIcons.Nodes.Parameter;
  }

  @Override
  public PsiReference getReference() {
    // Nothing is cached here: every call returns a fresh reference object.
    return new RNumberedParameterReference(this);
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    ScopeHolder scopeHolder = RNumberedParameterReference.getScopeHolder(this);
    // When no scope holder is found, the inherited use scope applies instead of a local one.
    return scopeHolder != null ? new LocalSearchScope(scopeHolder) : super.getUseScope();
  }

  @Override
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    // Rename refactorings end here with an error for every requested name.
    throw new IncorrectOperationException("Numbered parameter cannot be renamed");
  }
}
