/*
 * Registers the checklist inspection that flags model find calls in Rails views and helpers,
 * building a new visitor for each pass.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.checklist;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class RailsViewsDoNotCallFindInspection extends RubyInspection {

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RailsViewsDoNotCallFindVisitor(holder);
  }
}
