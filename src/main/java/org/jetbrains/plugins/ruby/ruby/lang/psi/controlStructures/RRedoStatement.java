/*
 * The loop that redo runs again, which may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;

/**
 * redo
 */
public interface RRedoStatement extends RControlStructureStatement {
  @Nullable
  RLoopStatement getLoop();
}
