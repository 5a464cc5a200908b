/*
 * Creates the argument-count inspection: every visitor it builds is a RubyArgCountVisitor bound to
 * the given holder, whatever isOnTheFly is.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.argcount;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyArgCountInspection extends RubyInspection {
  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyArgCountVisitor(holder);
  }

}
