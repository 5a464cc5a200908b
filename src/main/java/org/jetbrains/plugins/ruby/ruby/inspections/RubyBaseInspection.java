/*
 * Base for Ruby inspections: it files them under "Ruby" plus the subclass's group display name and
 * derives the short name from the class's simple name. Its buildVisitor configures the subclass's
 * visitor with the problems holder, the on-the-fly flag and this inspection. The three protected
 * hooks return null or false unless a subclass overrides them.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.InspectionProfileEntry;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RubyBaseInspection extends RubyInspection {
  @Override
  @NotNull
  public String[] getGroupPath() {
    return new String[]{"Ruby", getGroupDisplayName()};
  }

  @Override
  @NotNull
  public String getShortName() {
    return InspectionProfileEntry.getShortName(getClass().getSimpleName());
  }

  @Override
  @NotNull
  public RubyInspectionVisitor buildVisitor(@NotNull final ProblemsHolder problemsHolder,
                                            final boolean onTheFly) {
    // The visitor comes from the no-argument buildVisitor and is configured here, so subclasses
    // never receive the holder or on-the-fly flag directly.
    final RubyInspectionVisitor visitor = buildVisitor();
    visitor.setProblemsHolder(problemsHolder);
    visitor.setOnTheFly(onTheFly);
    visitor.setInspection(this);
    return visitor;
  }

  @Nullable
  protected String buildErrorString(Object... args) {
    return null;
  }

  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return false;
  }

  @Nullable
  protected LocalQuickFix buildFix(PsiElement location) {
    return null;
  }

  protected abstract RubyInspectionVisitor buildVisitor();

}
