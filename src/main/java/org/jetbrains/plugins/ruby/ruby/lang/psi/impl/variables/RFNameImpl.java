/*
 * PSI node for a function-name element that dispatches Ruby visitors to visitRFName and renames
 * itself by building a replacement node from the new text and swapping it into the tree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RFNameImpl extends RPsiElementBaseImpl implements RFName {
  private static final Logger LOG = Logger.getInstance(RFNameImpl.class);

  public RFNameImpl(@NotNull final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRFName(this);
    else
      super.accept(visitor);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    // The factory parses the new name in the context of this element, and the result stands in for
    // the whole node rather than its text being edited in place.
    final PsiElement newElement = RubyElementFactory.createFNameFromText(this, name);
    // When no node can be built, the failure is only logged and this unchanged element is
    // returned, so callers get no exception.
    if (newElement == null) {
      LOG.warn("Cannot generate new name: " + name);
      return this;
    }
    return replace(newElement);
  }
}
