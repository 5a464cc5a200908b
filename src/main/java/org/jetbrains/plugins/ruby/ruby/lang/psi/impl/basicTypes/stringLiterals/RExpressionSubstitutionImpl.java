/*
 * PSI node for an interpolation inside a literal. A Ruby visitor gets its own typed callback, any
 * other visitor goes to the generic path. The substituted value is taken from the compound
 * statement child when there is one, else from the first Ruby child element, so both forms of
 * interpolation answer through getExpression.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A substitution in an interpolated literal: #{statements} or #@var.
 */
public class RExpressionSubstitutionImpl extends RPsiElementBaseImpl implements RExpressionSubstitution {
  public RExpressionSubstitutionImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A RubyElementVisitor is sent to visitRExpressionSubstitution and does not reach
    // super.accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRExpressionSubstitution(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RCompoundStatement getCompoundStatement() {
    // Only direct children are searched; null when none is a compound statement.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  /**
   * The substituted expression: the last statement of #{...}, or the variable of #@var.
   */
  @Override
  @Nullable
  public RPsiElement getExpression() {
    final RCompoundStatement statement = getCompoundStatement();
    if (statement != null) {
      final List<RPsiElement> statements = statement.getStatements();
      // For #{a; b} the result is b; an empty #{} gives null here and does not fall through to the
      // child search below.
      return statements.isEmpty() ? null : statements.get(statements.size() - 1);
    }
    // Without a compound statement, the first direct child that is a Ruby element is taken.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }
}
