/*
 * PSI element for a Ruby do-block, built either from a syntax tree node or from a stub. Ruby
 * visitors are sent to visitRDoCodeBlock and any other visitor to the superclass. It also exposes
 * the closing end keyword node and the body statement, both found among its direct children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDoCodeBlockImpl extends RCodeBlockBase implements RDoCodeBlock, RWrapAndIndentCOMPSTMT, RWrapLastChild {

  public RDoCodeBlockImpl(ASTNode astNode) {
    super(astNode);
  }

  public RDoCodeBlockImpl(RCodeBlockStub stub, IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public ASTNode getEndToken() {
    // Only direct child nodes are searched, so this returns null when no end keyword token is
    // among them.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRDoCodeBlock(this);
    } else {
      super.accept(visitor);
    }
  }

  @Nullable
  public RBodyStatement getBodyStatement() {
    // Returns the first direct child of type RBodyStatement, or null when none exists.
    return PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
  }

}
