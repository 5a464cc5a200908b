/*
 * Maps a compound statement back to the body statement that directly wraps it, and returns null
 * otherwise.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RBodyStatementNavigator {
  @Nullable
  public static RBodyStatement getByRCompoundStatement(@NotNull final RCompoundStatement statement) {
    final PsiElement psiElement = statement.getParent();
    // Only the immediate parent is checked, so a compound statement nested inside another
    // construct within a body yields null rather than the outer body.
    if (!(psiElement instanceof RBodyStatement)) {
      return null;
    }
    return (RBodyStatement)psiElement;
  }
}
