/*
 * Finds the file that directly owns a compound statement: the statement's parent if that parent is
 * a Ruby file, otherwise null, as for any nested statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RFileNavigator {

  @Nullable
  public static RFile getByRCompoundStatement(@NotNull final RCompoundStatement statement) {
    final PsiElement parent = statement.getParent();
    return parent instanceof RFile ? (RFile)parent : null;

  }
}
