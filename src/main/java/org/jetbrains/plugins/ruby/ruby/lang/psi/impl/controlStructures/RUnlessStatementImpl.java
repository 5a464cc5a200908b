/*
 * Gives the PSI tree element for a Ruby unless statement. It routes visitors to a Ruby-specific
 * callback and finds its then-branch, optional else-branch and closing end keyword by searching
 * only its direct children. Type queries go through the shared type inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUnlessStatementImpl extends RConditionalStatementImpl
    implements RUnlessStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild, RExpression {

  public RUnlessStatementImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get the unless-specific callback; any other visitor falls back to the parent
    // class's generic handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUnlessStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RCompoundStatement getThenBlock() {
    // Takes the first direct child of compound-statement type, so a compound statement nested
    // deeper inside the branch is never returned.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  @Nullable
  public RElseBlock getElseBlock() {
    // Null when the statement has no else branch, because only direct children are searched.
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  @Override
  @NotNull
  public RType getType() {
    // The type comes from the inference context's cache when present and is computed on a miss.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public ASTNode getEndToken() {
    // Returns the first end keyword among direct child nodes, or null if there is no such child.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }
}
