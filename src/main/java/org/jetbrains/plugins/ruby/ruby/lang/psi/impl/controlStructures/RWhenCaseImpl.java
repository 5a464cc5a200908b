/*
 * Represents one branch of a Ruby case expression, either a when clause or an in clause used for
 * pattern matching, which are told apart by element type. Both the condition and the body are read
 * from the branch's children. The body is the compound-statement child, and the condition is
 * whichever R child comes first, unless that child is the body itself.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RWhenCaseImpl extends RPsiElementBaseImpl implements RWhenCase, RWrapAndIndentCOMPSTMT {

  public RWhenCaseImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRWhenCase(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public @Nullable
  RPsiElement getCaseExpression() {
    // When the first R child is the body, nothing precedes the body, so no case expression exists
    // and null is returned.
    final RPsiElement firstChild = getFirstRChild();
    return firstChild == getCaseBody() ? null : firstChild;
  }

  @Override
  public RCompoundStatement getCaseBody() {
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  public boolean isPatternMatching() {
    // True only when this node's element type is IN_CASE; every other branch type reports false.
    return PsiUtilCore.getElementType(this) == RubyElementTypes.IN_CASE;
  }
}
