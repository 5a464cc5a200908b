/*
 * Supplies a RubyJumpErrorVisitor bound to the problems holder; all checks for misplaced return,
 * break, next, redo and retry statements live in that visitor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.jumpError;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyJumpErrorInspection extends RubyInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        boolean isOnTheFly) {
    return new RubyJumpErrorVisitor(holder);
  }
}
