/*
 * Superclass part of a class declaration, which only routes visitors.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RSuperClassImpl extends RPsiElementBaseImpl implements RSuperClass {
  public RSuperClassImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets visitRSuperClass; any other visitor falls back to the superclass's
    // generic PSI handling, so generic walkers still descend into the node.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRSuperClass(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
