/*
 * Represents a Ruby `::` qualified reference such as `A::B` as a PSI element, created either from
 * a parsed AST node or from a stub of the colon-reference stub type. RReferenceBase supplies the
 * receiver, value and name logic, and all of it depends on getDelimiter here to split the children
 * around the `::` token.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.RReferenceStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RColonReferenceImpl extends RReferenceBase implements RColonReference {
  public RColonReferenceImpl(ASTNode node) {
    super(node);
  }

  public RColonReferenceImpl(RReferenceStub stub) {
    super(stub, RubyStubElementTypes.COLON_REFERENCE);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get the colon-specific callback, and any other visitor falls back to the
    // inherited dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRColonReference(this);
    } else {
      super.accept(visitor);
    }
  }

  /**
   * @return :: delimiter or null
   */
  @Override
  @Nullable
  public PsiElement getDelimiter() {
    assert isValid() : "Colon reference is not valid " + getText();
    // Index 0 takes the first `::` token among the children. When there is none the result is
    // null, and getValue and getReceiver in the base class then return null too.
    return RubyPsiUtil.getChildByFilter(this, RubyTokenTypes.tCOLON2, 0);
  }

  @Override
  public List<RConstant> getConstantList() {
    final List<RConstant> result = new ArrayList<RConstant>();

    // Constants are collected in the order the visitor reaches them. When no constant is found the
    // list is empty, never null.
    acceptChildren(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRConstant(RConstant rConstant) {
        result.add(rConstant);
      }
    });

    return result;
  }
}
