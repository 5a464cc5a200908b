/*
 * PSI element for the block-local variable list of a block's parameters. It dispatches Ruby
 * visitors to visitBlockLocalVariable and gives the declared names as the identifiers among its
 * direct children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * The block-local variables after a semicolon in a block's parameters: { |a; b, c| ... }.
 */
public class RBlockLocalVariablesImpl extends RPsiElementBaseImpl implements RBlockLocalVariables {
  public RBlockLocalVariablesImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitBlockLocalVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public List<RIdentifier> getVariables() {
    // Only direct RIdentifier children are taken, so separators are skipped; for |a; b, c| this
    // gives [b, c] in source order. A new list is built on each call, so a caller may change it.
    return new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(this, RIdentifier.class));
  }
}
