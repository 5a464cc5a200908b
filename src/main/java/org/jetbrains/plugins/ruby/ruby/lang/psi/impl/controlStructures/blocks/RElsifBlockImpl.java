/*
 * PSI element for an `elsif` clause. It extends RConditionalStatementImpl, so the condition
 * handling comes from there, and this class adds the body lookup and Ruby visitor dispatch. It
 * also carries the formatter model marker RWrapAndIndentCOMPSTMT.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * elsif cond then ...
 */
public class RElsifBlockImpl extends RConditionalStatementImpl implements RElsifBlock, RWrapAndIndentCOMPSTMT {
  public RElsifBlockImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get visitRElsifBlock rather than a general conditional-statement
    // callback.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRElsifBlock(this);
    }
    else {
      // Here super is RConditionalStatementImpl, so non-Ruby visitors go through that class's
      // accept.
      super.accept(visitor);
    }
  }

  @Override
  public RCompoundStatement getBody() {
    // The first direct RCompoundStatement child is the body; with no such child the result is
    // null.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }
}
