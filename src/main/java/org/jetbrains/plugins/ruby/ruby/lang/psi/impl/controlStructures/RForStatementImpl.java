/*
 * PSI element for a for loop that splits its children around the in keyword. The first RPsiElement
 * before in is the loop variable, the next RPsiElement after in is the iterated expression, and
 * the RCompoundStatement child is the body. It also implements the formatter interfaces and leaves
 * its type to the type-inference context.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * for variable in expression do ... end
 */
public class RForStatementImpl extends RPsiElementBaseImpl implements RForStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT {
  public RForStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRForStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getVariable() {
    final ASTNode in = getNode().findChildByType(RubyTokenTypes.kIN);
    final RPsiElement first = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    // The candidate must start before the in token; when in is missing, the first child is
    // accepted as it is. Example: in "for x in list", x starts before in and is returned, but if
    // the first RPsiElement lay after in, null is returned.
    return first != null && (in == null || first.getTextRange().getStartOffset() < in.getStartOffset()) ? first : null;
  }

  @Override
  @Nullable
  public RPsiElement getExpression() {
    final ASTNode in = getNode().findChildByType(RubyTokenTypes.kIN);
    // getNextSiblingOfType skips tokens and whitespace until it reaches the first RPsiElement
    // after in.
    final RPsiElement next = in != null ? PsiTreeUtil.getNextSiblingOfType(in.getPsi(), RPsiElement.class) : null;
    // When nothing parsed stands between in and the body, the next sibling is the body itself. A
    // compound-statement result is therefore treated as a missing expression.
    return next instanceof RCompoundStatement ? null : next;
  }

  @Override
  @Nullable
  public RCompoundStatement getBody() {
    // Returns null when no body was parsed.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  @Nullable
  public ASTNode getEndToken() {
    // Returns null when the end keyword is not a direct child.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
