/*
 * PSI element for a `rescue` clause, read straight from its children. The receiver is the element
 * after the `=>` token. The exception part is the first Ruby child unless that child is the body
 * or the receiver, and the body is the compound-statement child. getException calls getReceiver to
 * rule out the receiver case.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * rescue Exception =&gt; e ...
 */
public class RRescueBlockImpl extends RPsiElementBaseImpl implements RRescueBlock, RWrapAndIndentCOMPSTMT {
  public RRescueBlockImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get visitRRescueBlock; any other visitor goes through the base element's
    // accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRescueBlock(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The variable after =&gt; that the exception is put in; null without one.
   */
  @Override
  @Nullable
  public RPsiElement getReceiver() {
    // The `=>` token (tASSOC) is looked for among the direct child nodes; without it there is no
    // receiver.
    final ASTNode assoc = getNode().findChildByType(RubyTokenTypes.tASSOC);
    // The receiver is the first RPsiElement sibling after `=>`; in `rescue IOError => e` that is
    // e.
    return assoc != null ? PsiTreeUtil.getNextSiblingOfType(assoc.getPsi(), RPsiElement.class) : null;
  }

  /**
   * The exception classes that the clause rescues (one element, or a list); null for all.
   */
  @Override
  @Nullable
  public RPsiElement getException() {
    // The first Ruby child is the exception part only when it comes before both the receiver and
    // the body.
    final RPsiElement first = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    // `rescue => e` makes e first, and a bare `rescue` makes the body first; both give null,
    // meaning all exceptions are rescued. In `rescue IOError => e` the first child is IOError,
    // which is returned.
    if (first == null || first instanceof RCompoundStatement || first == getReceiver()) {
      return null;
    }
    return first;
  }

  @Override
  public RCompoundStatement getBody() {
    // The body is the first direct RCompoundStatement child, or null when there is none.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }
}
