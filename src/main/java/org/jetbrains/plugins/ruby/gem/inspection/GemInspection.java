/*
 * Inspection entry point that runs a GemReferenceVisitor over the inspected Ruby file.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class GemInspection extends RubyInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // isOnTheFly is ignored, so the same visitor runs in the editor and in batch mode.
    return new GemReferenceVisitor(holder);
  }
}
