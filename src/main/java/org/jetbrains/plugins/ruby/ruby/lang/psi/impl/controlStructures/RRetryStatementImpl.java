/*
 * Ruby `retry` statement as a PSI element built from its parse-tree node. Ruby visitors are
 * dispatched to their `retry` callback, and the context it restarts is the nearest enclosing
 * RRescueBlock. Typing is left to TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * retry
 */
public class RRetryStatementImpl extends RPsiElementBaseImpl implements RRetryStatement {
  public RRetryStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get visitRRetryStatement; any other visitor goes through the base
    // element's accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRetryStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The rescue clause that retry starts again; null when retry is outside all rescue clauses.
   */
  @Nullable
  public RPsiElement getRetryContext() {
    // No stop classes are given, so loops or blocks in between do not end the search: a `retry`
    // inside a loop inside a rescue clause still finds that clause.
    return PsiTreeUtil.getParentOfType(this, RRescueBlock.class);
  }

  @Override
  @NotNull
  public RType getType() {
    // Type inference is delegated to TypeInferenceContext with this element as the key.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
