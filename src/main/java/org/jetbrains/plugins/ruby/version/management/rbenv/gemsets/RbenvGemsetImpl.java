/*
 * PSI node for a gemset entry, named by its own text.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.module.rbenv.RbenvElementVisitor;

public class RbenvGemsetImpl extends RbenvPsiElementImpl implements RbenvGemset {

  public RbenvGemsetImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors of the rbenv visitor type get the gemset-specific callback; any other visitor falls
    // back to the generic handling.
    if (visitor instanceof RbenvElementVisitor) {
      ((RbenvElementVisitor)visitor).visitGemset(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public PsiReference[] getReferences() {
    // References come from the registered providers, such as the gemset provider that the
    // contributor registers for this node.
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  @Override
  @NotNull
  public String getName() {
    // The name is the whole element text, for example "my-gems" for a line holding just that
    // token.
    return getText();
  }
}
