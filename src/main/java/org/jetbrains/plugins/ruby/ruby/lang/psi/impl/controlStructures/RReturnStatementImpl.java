/*
 * Ruby `return` statement as a PSI element built from its parse-tree node. getReturnValues builds
 * on getReturnList: when the values sit in an RListOfExpressions they come from that list's
 * children, otherwise from the statement's own first Ruby child. Ruby visitors get their `return`
 * callback, and typing is left to TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * return values
 */
public class RReturnStatementImpl extends RPsiElementBaseImpl implements RReturnStatement {
  public RReturnStatementImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get visitRReturnStatement; any other visitor goes through the base
    // element's accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRReturnStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RListOfExpressions getReturnList() {
    // Only a direct RListOfExpressions child counts; when the parser did not wrap the values in a
    // list this is null.
    return PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
  }

  /**
   * The returned values: the elements of the list, or the single value.
   */
  @Override
  @NotNull
  public List<RPsiElement> getReturnValues() {
    // The list form wins when present, so a statement never yields values from both branches.
    final RListOfExpressions list = getReturnList();
    if (list != null) {
      // Only the list's direct RPsiElement children are returned, in order; with list children a
      // and b the result is [a, b].
      return PsiTreeUtil.getChildrenOfTypeAsList(list, RPsiElement.class);
    }
    // Without a list, only the first RPsiElement child is taken, so this branch gives at most one
    // value.
    final RPsiElement value = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    // A bare `return` gives an empty list; both results come from Collections and are immutable,
    // so callers must copy before adding.
    return value != null ? Collections.singletonList(value) : Collections.emptyList();
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
