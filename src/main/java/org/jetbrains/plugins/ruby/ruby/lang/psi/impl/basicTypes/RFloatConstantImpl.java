/*
 * PSI element for a float literal with the default type name Float; Ruby visitors receive the
 * float-specific callback, and any other visitor falls back to the base class's handling.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RFloatConstantImpl extends RNumericConstantBase implements RFloatConstant {
  public RFloatConstantImpl(ASTNode node) {
    super(node, "Float");
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor)visitor).visitRFloatConstant(this);
    else super.accept(visitor);
  }
}
