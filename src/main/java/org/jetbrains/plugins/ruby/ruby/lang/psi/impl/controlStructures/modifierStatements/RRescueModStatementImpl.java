/*
 * Node for statement rescue fallback. Its RPsiElement children are read in order: the first is the
 * guarded statement and the last is the fallback. Its type is delegated to TypeInferenceContext,
 * and visitors are routed to visitRRescueModStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * statement rescue fallback
 */
public class RRescueModStatementImpl extends RPsiElementBaseImpl implements RRescueModStatement {
  public RRescueModStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRescueModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getStatement() {
    // The first RPsiElement child, or null when there is none.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  /**
   * The expression evaluated when the statement raises.
   */
  @Override
  @Nullable
  public RPsiElement getRescueStatement() {
    final List<RPsiElement> children = PsiTreeUtil.getChildrenOfTypeAsList(this, RPsiElement.class);
    // With only one child, as in an unfinished foo rescue, the last child would be the statement
    // itself, so at least two are required. For foo rescue bar the children are [foo, bar] and bar
    // is returned.
    return children.size() > 1 ? children.get(children.size() - 1) : null;
  }

  @Override
  @NotNull
  public RType getType() {
    // The type is not built here; TypeInferenceContext returns a stored result or computes one for
    // this element.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
