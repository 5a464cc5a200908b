/*
 * PSI element for an `ensure` clause whose body is its first compound-statement child. It has no
 * accept override, so visiting uses the base class's accept.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * ensure ...
 */
public class REnsureBlockImpl extends RPsiElementBaseImpl implements REnsureBlock, RWrapAndIndentCOMPSTMT {
  public REnsureBlockImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public RCompoundStatement getBody() {
    // The body is the first direct RCompoundStatement child, or null when there is none.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }
}
