/*
 * Shared base for conditional statements. It locates the condition as the first direct RCondition
 * child and leaves typing to the type-inference context, while subclasses such as the if statement
 * add their own blocks.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Base of the statements with a condition; the condition is the RCondition child.
 */
public class RConditionalStatementImpl extends RPsiElementBaseImpl implements RConditionalStatement {
  public RConditionalStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public RCondition getCondition() {
    // Returns null when no RCondition child exists, for example in an incomplete statement.
    return PsiTreeUtil.getChildOfType(this, RCondition.class);
  }

  @Override
  @NotNull
  public RType getType() {
    // Subclasses inherit this type computation unless they override it.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
