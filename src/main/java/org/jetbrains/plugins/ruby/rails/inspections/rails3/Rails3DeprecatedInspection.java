/*
 * Registers the deprecated-API inspection, whose visitor reports Rails deprecations in Ruby code.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class Rails3DeprecatedInspection extends RubyInspection {

  public boolean showForOldProjects = false;

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    // A new visitor per pass, bound to the holder; isOnTheFly is ignored.
    return new Rails3DeprecatedVisitor(holder);
  }
}
