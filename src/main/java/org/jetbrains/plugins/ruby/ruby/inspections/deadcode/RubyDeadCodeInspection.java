/*
 * Registers the Ruby dead-code inspection: each inspection pass gets a fresh RubyDeadCodeVisitor
 * that reports its findings into the given problems holder.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.deadcode;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RubyDeadCodeInspection extends RubyInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyDeadCodeVisitor(holder);
  }
}
