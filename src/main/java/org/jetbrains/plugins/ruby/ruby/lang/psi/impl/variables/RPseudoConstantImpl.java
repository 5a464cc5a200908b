/*
 * Models self, super and the other pseudo constants as elements whose command is their own source
 * text. Typing special-cases self, found by comparing the text with the kSELF token's name, and
 * uses the shared inference cache for everything else. Each element caches one
 * RPseudoConstantReference that takes the element as both its element and its context.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPseudoConstantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RPseudoConstantImpl extends RPsiElementBaseImpl implements RPseudoConstant {
  public RPseudoConstantImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public String getCommand() {
    // The keyword text itself, so self and super are their own commands.
    return getText();
  }

  @Override
  @NotNull
  public RType getType() {
    // self is the class (or its singleton) where it stands; the control flow leaves it untyped
    if (RubyTokenTypes.kSELF.toString().equals(getText())) {
      // Computed from the enclosing class on every call, bypassing the inference cache.
      return RTypeUtil.getTypeForSelf(this);
    }
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public PsiReference getReference() {
    // super resolves to the method it calls, self to its class
    return CachedValuesManager.getCachedValue(this, () -> CachedValueProvider.Result.create(new RPseudoConstantReference(this, this), this));
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRPseudoConstant; other visitors go to the base class.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRPseudoConstant(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
