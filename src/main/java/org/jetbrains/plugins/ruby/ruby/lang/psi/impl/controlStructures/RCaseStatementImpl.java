/*
 * PSI element for a case statement that reads its parts straight from its direct children: the
 * subject expression, the when clauses in order, the optional else block and the end keyword
 * token. It also marks itself as a formatter structure element and leaves its type to the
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
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * case expression when ... else ... end
 */
public class RCaseStatementImpl extends RPsiElementBaseImpl implements RCaseStatement, RFormatStructureElement {
  public RCaseStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCaseStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getExpression() {
    final RPsiElement first = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    // In a case without a subject (case when x ...), the first RPsiElement child is a when clause,
    // so it is rejected and null is returned. The same happens when the first child is the else
    // block.
    return first instanceof RWhenCase || first instanceof RElseBlock ? null : first;
  }

  @Override
  @NotNull
  public List<RWhenCase> getCases() {
    // Clauses come back in source order, which is the order in which they are tested.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, RWhenCase.class);
  }

  @Override
  @Nullable
  public RElseBlock getElseCase() {
    // Returns null when the statement has no else part.
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  @Override
  @Nullable
  public ASTNode getEndToken() {
    // Returns null when there is no end token among the direct children.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }

  @Override
  @NotNull
  public RType getType() {
    // The type is computed and kept by TypeInferenceContext, not stored here.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
