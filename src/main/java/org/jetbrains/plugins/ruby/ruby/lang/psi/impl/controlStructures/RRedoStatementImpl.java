/*
 * Ruby `redo` statement as a PSI element built from its parse-tree node. It sends Ruby visitors to
 * their `redo` callback, finds the loop it restarts by walking up to the nearest RLoopStatement,
 * and leaves typing to TypeInferenceContext.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * redo
 */
public class RRedoStatementImpl extends RPsiElementBaseImpl implements RRedoStatement {
  public RRedoStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get visitRRedoStatement; any other visitor goes through the base
    // element's accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRedoStatement(this);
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
    // The walk begins at the parent and stops at the first RLoopStatement, so with nested loops
    // the innermost one is chosen.
    return PsiTreeUtil.getParentOfType(this, RLoopStatement.class);
  }

  @Override
  @NotNull
  public RType getType() {
    // Type inference is delegated to TypeInferenceContext with this element as the key.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
