/*
 * Represents a Ruby call-style reference such as `obj.foo`, created from an AST node or from a
 * dot-reference stub. The delimiter found here drives the receiver/value split in RReferenceBase.
 * isSafeNavigation inspects that same delimiter's token type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RReferenceStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDotReferenceImpl extends RReferenceBase implements RDotReference {
  public RDotReferenceImpl(ASTNode node) {
    super(node);
  }

  public RDotReferenceImpl(RReferenceStub stub) {
    super(stub, RubyStubElementTypes.DOT_REFERENCE);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors receive the dot-specific callback, and other visitors use the inherited
    // dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRDotReference(this);
    } else {
      super.accept(visitor);
    }
  }

  /**
   * @return delimiter or null
   */
  @Override
  @Nullable
  public PsiElement getDelimiter() {
    assert isValid() : "Dot reference is not valid " + getText();
    // TokenBNF.tCALL acts as a filter, so the first matching call token among the children counts
    // as the delimiter.
    return RubyPsiUtil.getChildByFilter(this, TokenBNF.tCALL, 0);
  }

  @Override
  public boolean isSafeNavigation() {
    PsiElement delimiter = getDelimiter();
    if (delimiter != null) {
      IElementType type = delimiter.getNode().getElementType();
      // Only a delimiter of type tDOTQ gives true. A missing delimiter or any other call token
      // gives false.
      if (type == Ruby19TokenTypes.tDOTQ) {
        return true;
      }
    }
    return false;
  }
}
