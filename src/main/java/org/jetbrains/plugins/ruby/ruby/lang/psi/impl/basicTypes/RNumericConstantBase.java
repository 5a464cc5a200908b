/*
 * Shared base for numeric literal elements, holding the default type name that each subclass
 * passes in, such as Float or Fixnum. The type comes from the shared cached type computation, and
 * the content is the literal's own source text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RNumericConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public abstract class RNumericConstantBase extends RPsiElementBaseImpl implements RNumericConstant {

  @NotNull
  private final String myDefaultType;

    public RNumericConstantBase(ASTNode node, @NotNull String defaultType) {
        super(node);
        myDefaultType = defaultType;
    }

    @Override
    @NotNull
    public final RType getType() {
        return TypeInferenceContext.getCachedOrComputeType(this);
    }

  @Override
  public final String getContent() {
    return getText();
  }

  @Override
  @Nullable
  public PsiElement getModifier() {
    // The modifier is the identifier token child at index 0 of the literal, or null when the
    // literal has none.
    return RubyPsiUtil.getChildByFilter(this, RubyTokenTypes.tIDENTIFIER, 0);
  }


}
