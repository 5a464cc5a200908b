/*
 * PSI element for an option whose references come from the reference providers registered for it,
 * not from code in this class.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

import org.jetbrains.annotations.NotNull;

public class RbenvOptionImpl extends RbenvPsiElementImpl implements RbenvOption {
  public RbenvOptionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    // The registry builds the array, so this returns whatever the registered providers produce.
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
