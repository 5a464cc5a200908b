/*
 * Implements the local gemset PSI element. An rbenv element visitor is sent to visitLocalGemset,
 * and any other visitor falls back to the default accept.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.module.rbenv.RbenvElementVisitor;

public class RbenvLocalGemsetImpl extends RbenvPsiElementImpl implements RbenvLocalGemset {

  public RbenvLocalGemsetImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RbenvElementVisitor) {
      ((RbenvElementVisitor)visitor).visitLocalGemset(this);
    }
    else {
      super.accept(visitor);
    }

  }

  @NotNull
  @Override
  public String getName() {
    // The name is the whole text of the node, so an empty node gives an empty name.
    return getText();
  }
}
