/*
 * Models the opening marker of a Ruby heredoc and finds the body that belongs to it. getId takes
 * the identifier from the element text through HeredocsManager, and getIdPrefix reports which
 * opening form was used. getHeredocValue searches outward from this element for the matching
 * RHeredocValue. It climbs from this element through its parents and stops at the enclosing
 * statement. At each level it scans the following siblings, and for a block call also the block's
 * first statement, for a value whose identifier matches.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.managers.HeredocsManager;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RHeredocIdImpl extends RPsiElementBaseImpl implements RHeredocId {
  public RHeredocIdImpl(final ASTNode astNode) {
    super(astNode);
  }

    @NotNull
    @Override
    public RType getType() {
      return TypeInferenceContext.getCachedOrComputeType(this);
    }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRHeredocId(this);
    else super.accept(visitor);
  }

  /**
   * Returns null when no matching value turns up by the time the enclosing statement, or the top
   * of the tree, has been searched.
   */
  @Override
  public RHeredocValue getHeredocValue() {
    final String myId = getId();

    PsiElement anchor = (PsiElement) this;
    RPsiElement statement = RubyPsiUtil.getStatement(this);
    RHeredocValue result;

    do {
      result = getHeredocByAnchor(myId, anchor);
      if (result != null) break;
      // The enclosing statement is itself searched as an anchor, and only after that does the
      // climb stop.
      if ((anchor == null) || anchor == statement) {
        break;
      }
    } while ((anchor = anchor.getParent()) != null);

    return result;
  }

  @Nullable
  private static RHeredocValue getHeredocByAnchor(String myId, PsiElement anchor) {
    PsiElement element = anchor;

    // A block call is checked inside its block first. A direct RHeredocValue child of the block is
    // returned; failing that, the first child of the block's compound statement is returned if it
    // is a heredoc value.
    if (anchor instanceof RBlockCall) {
      final RCodeBlock block = ((RBlockCall) anchor).getBlock();
      PsiElement e = PsiTreeUtil.getChildOfType(block, RHeredocValue.class);
      if (e == null) {
        e = block.getCompoundStatement().getFirstChild();
      }
      if (e instanceof RHeredocValue) {
        return (RHeredocValue) e;
      }
    }

    // Scans following siblings for heredoc values. A value with a different non-null identifier is
    // skipped and the scan continues after it, while a value with a matching or null identifier is
    // returned. For myId "B" and sibling values "A" then "B", the "A" value is skipped and "B" is
    // returned.
    while (element != null) {
      final RHeredocValue value = PsiTreeUtil.getNextSiblingOfType(element, RHeredocValue.class);
      if (value != null) {
        final String id = value.getId();
        if (id != null && !myId.equals(id)) {
          element = value;
          continue;
        }
        return value;
      }
      // There is no further heredoc value among the siblings, so this anchor yields nothing.
      break;
    }
    return null;
  }

  @NotNull
  @Override
  public String getId() {
    return HeredocsManager.getName(getText());
  }

  @NotNull
  @Override
  public String getIdPrefix() {
    // "<<-" and "<<~" are tested before the bare "<<" fallback, so "<<~EOS" yields "<<~" and
    // "<<EOS" yields "<<".
    final String text = getText();
    if (text.startsWith("<<-")) {
      return "<<-";
    } else if (text.startsWith("<<~")) {
      return "<<~";
    } else {
      return "<<";
    }
  }

}
