package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the elements of a .rbenv-gemsets file, each around one word.
 */
public class RbenvPsiElementImpl extends ASTWrapperPsiElement {
  /**
   * Adds nothing to its base: the wrapped node carries the word.
   */
  public RbenvPsiElementImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
