/*
 * PSI element for a break statement. It dispatches to Ruby visitors, finds the enclosing loop by
 * walking up the tree, collects the break values from its children, and leaves its type to the
 * type-inference context.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * break values
 */
public class RBreakStatementImpl extends RPsiElementBaseImpl implements RBreakStatement {
  public RBreakStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBreakStatement(this);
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
    // getParentOfType searches strict ancestors only, so the innermost enclosing RLoopStatement is
    // returned and never the statement itself.
    return PsiTreeUtil.getParentOfType(this, RLoopStatement.class);
  }

  @Override
  @NotNull
  public List<RPsiElement> getParams() {
    final RListOfExpressions list = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    // If an RListOfExpressions child exists, its RPsiElement children are the values and the list
    // itself is not returned. Otherwise the statement's own RPsiElement children are the values,
    // which may be none.
    return PsiTreeUtil.getChildrenOfTypeAsList(list != null ? list : this, RPsiElement.class);
  }

  @Override
  @NotNull
  public RType getType() {
    // The type is computed and kept by TypeInferenceContext, not stored in this element.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
