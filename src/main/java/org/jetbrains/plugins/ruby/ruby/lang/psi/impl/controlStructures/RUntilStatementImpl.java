/*
 * Models a Ruby until loop in the PSI tree. It dispatches Ruby visitors to their until-specific
 * callback and finds the loop body and the closing end keyword among its direct children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUntilStatementImpl extends RConditionalStatementImpl
    implements RUntilStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild {

  public RUntilStatementImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Non-Ruby visitors go through the parent class's generic accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUntilStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public RCompoundStatement getLoopBody() {
    // The body is the first direct compound-statement child; this returns null when no such child
    // exists.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  public ASTNode getEndToken() {
    // Looks only at direct child nodes, so an end that closes a nested block inside the body is
    // never returned.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }
}
