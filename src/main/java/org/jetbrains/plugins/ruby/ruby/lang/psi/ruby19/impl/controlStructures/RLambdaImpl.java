/*
 * PSI element for a stabby lambda. Ruby visitors are sent to visitRLambda and other visitors to
 * the base dispatch. Parameters and body are looked up among the direct children on each call, the
 * body also serves as the loop body, and the type comes from the shared type-inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A stabby lambda: -&gt;(a, b) { ... }.
 */
public class RLambdaImpl extends RPsiElementBaseImpl implements RLambda {
  public RLambdaImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRLambda(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RArgumentList getArgumentList() {
    // Takes the first direct child of this type and gives null when there is none.
    return PsiTreeUtil.getChildOfType(this, RArgumentList.class);
  }

  @Override
  @Nullable
  public RBraceCodeBlock getBody() {
    return PsiTreeUtil.getChildOfType(this, RBraceCodeBlock.class);
  }

  @Override
  @Nullable
  public RPsiElement getLoopBody() {
    // Code that asks for a loop body gets the same brace block as getBody, or null when getBody is
    // null.
    return getBody();
  }

  @Override
  @NotNull
  public RType getType() {
    // Nothing is computed here; TypeInferenceContext returns a cached type or computes and stores
    // one for this lambda.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
