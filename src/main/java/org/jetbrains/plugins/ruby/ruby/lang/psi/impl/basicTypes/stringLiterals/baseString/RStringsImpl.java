/*
 * PSI node that groups adjacent string literals into one value. Its content is built on demand by
 * joining the content of each RStringLiteral child in document order. Its type comes from the
 * shared type-inference cache, and Ruby visitors are routed to visitRStrings.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStrings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Holds one or more adjacent literals
 */
public class RStringsImpl extends RPsiElementBaseImpl implements RStrings {

  public RStringsImpl(final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor) visitor).visitRStrings(this);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public RType getType() {
      return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  public String getContent() {
    StringBuilder result = new StringBuilder();
    for (RStringLiteral e : getElements()) {
      result.append(e.getContent());
    }
    return result.toString();
  }

  @Override
  @NotNull
  public List<RStringLiteral> getElements() {
    return RubyPsiUtil.getChildrenByFilter(this, RStringLiteral.class);
  }
}
