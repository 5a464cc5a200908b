/*
 * Represents a Ruby begin/end block statement as a node-backed tree element. Ruby visitors get a
 * dedicated callback, and any other visitor falls back to the base dispatch. The body is the first
 * direct body-statement child. The type is read from, or stored in, the shared type-inference
 * cache. The closing keyword node is looked up among the direct children only.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBeginEndBlockStatementImpl extends RPsiElementBaseImpl implements RBeginEndBlockStatement, RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild {
  public RBeginEndBlockStatementImpl(ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRBeginEndBlockStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public RBodyStatement getBody() {
    // Only direct children are searched, so a body nested deeper under another element is not
    // found, and with no such child the lookup yields null.
    return PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
  }

  @NotNull
  public RType getType() {
    // Going through the shared context means repeated type queries for this element reuse a cached
    // result instead of running inference again.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  public ASTNode getEndToken() {
    // Searches only the immediate child nodes for the end keyword and returns null when the
    // statement has none.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }
}
