package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * break values
 */
public interface RBreakStatement extends RControlStructureStatement {
  /**
   * The loop that break leaves; null outside a loop.
   */
  @Nullable
  RLoopStatement getLoop();

  /**
   * The values after break; never null, empty for a bare break.
   */
  @NotNull
  List<RPsiElement> getParams();
}
