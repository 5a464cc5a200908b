/*
 * Maps a compound statement back to the code block whose body it is, or gives null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RCodeBlockNavigator {
  private RCodeBlockNavigator() {
  }

  /**
   * The code block whose body is the compound statement.
   */
  @Nullable
  public static RCodeBlock getByBlockCmsSt(@Nullable final RCompoundStatement compoundStatement) {
    // getParentOfType is strict, so the search starts at the parent and stops at the nearest
    // enclosing code block. The identity check then rejects a compound statement nested deeper
    // inside that block.
    final RCodeBlock block = compoundStatement != null
                             ? com.intellij.psi.util.PsiTreeUtil.getParentOfType(compoundStatement, RCodeBlock.class) : null;
    return block != null && block.getCompoundStatement() == compoundStatement ? block : null;
  }
}
