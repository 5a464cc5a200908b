package org.jetbrains.plugins.ruby.gem.module.rbenv;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemset;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvLocalGemset;

/**
 * Visitor of the elements of a .rbenv-gemsets file. A gemset or the local gemset is visited as a
 * plain element unless a subclass handles it.
 */
public class RbenvElementVisitor extends PsiElementVisitor {
  /**
   * Falls back to visitElement, so a visitor that only overrides visitElement still sees gemsets.
   */
  public void visitGemset(@NotNull RbenvGemset gemset) {
    visitElement(gemset);
  }

  public void visitLocalGemset(@NotNull RbenvLocalGemset localGemset) {
    visitElement(localGemset);
  }
}
