/*
 * PSI element for an if statement built on RConditionalStatementImpl, which supplies the condition
 * and the type. It reads the then block, the elsif blocks and the else block from its direct
 * children, and exposes the end token for the formatter.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * if cond then ... elsif ... else ... end
 */
public class RIfStatementImpl extends RConditionalStatementImpl implements RIfStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT {
  public RIfStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRIfStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RCompoundStatement getThenBlock() {
    // getChildOfType looks only at direct children, so compound statements nested inside the elsif
    // or else blocks are not searched.
    final RCompoundStatement block = PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
    // The parser must always create a then block, even an empty one. With assertions enabled, a
    // missing block fails here.
    assert block != null : "if without then block";
    return block;
  }

  @Override
  @NotNull
  public List<RElsifBlock> getElsifBlocks() {
    // Blocks come back in source order.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, RElsifBlock.class);
  }

  @Override
  @Nullable
  public RElseBlock getElseBlock() {
    // Returns null when there is no else branch.
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  @Override
  @Nullable
  public ASTNode getEndToken() {
    // Returns null when there is no end token among the direct children, as with a modifier if.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }
}
