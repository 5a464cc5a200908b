/*
 * Ruby `next` statement as a PSI element built from its parse-tree node. Ruby visitors are
 * dispatched to their `next` callback. The target is found by walking up the tree to an
 * RLoopStatement, the optional value list is read from the direct children, and type inference is
 * handed to TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * next values
 */
public class RNextStatementImpl extends RPsiElementBaseImpl implements RNextStatement {
  public RNextStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get the specific callback; any other visitor goes through the base
    // element's accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRNextStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The nearest loop, block or lambda around the statement; null outside all of them.
   */
  @Override
  @Nullable
  public RLoopStatement getLoop() {
    // The search starts at the parent and the first RLoopStatement upward wins, so inside nested
    // loops the innermost one is returned.
    return PsiTreeUtil.getParentOfType(this, RLoopStatement.class);
  }

  @Override
  @Nullable
  public RListOfExpressions getExpressions() {
    // Only direct children are checked; a `next` written without values gives null.
    return PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
  }

  @Override
  @NotNull
  public RType getType() {
    // No type logic lives here; the element is passed to TypeInferenceContext, which returns a
    // cached or newly computed type.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
