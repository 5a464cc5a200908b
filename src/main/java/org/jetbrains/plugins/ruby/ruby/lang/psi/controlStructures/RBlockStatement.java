package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.Nullable;

/**
 * A control structure that is closed by the end keyword.
 */
public interface RBlockStatement extends RControlStructureStatement {
  /**
   * The closing end keyword; null in incomplete code.
   */
  @Nullable
  ASTNode getEndToken();
}
