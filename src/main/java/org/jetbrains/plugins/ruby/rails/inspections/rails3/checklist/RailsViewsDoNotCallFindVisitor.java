/*
 * Flags finder calls on ActiveRecord models made inside view, partial-view or helper files.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3.checklist;

import com.intellij.codeInspection.ProblemsHolder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public class RailsViewsDoNotCallFindVisitor extends RubyInspectionVisitor {
  public RailsViewsDoNotCallFindVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRDotReference(final RDotReference rDotReference) {
    // The cheap file-kind test runs first, so elements outside views and helpers skip receiver
    // resolution entirely.
    if (!RailsChecklistHelper.isViewElement(rDotReference) && !RailsChecklistHelper.isHelperElement(rDotReference)) return;

    final boolean isFindMethod = RailsChecklistHelper.isModelFindMethod(rDotReference);
    if (isFindMethod) {
      // The whole dot reference is highlighted, with the bundle's checklist message.
      registerProblem(rDotReference, RBundle.message("inspection.rails.checklist.view.calls.find.message"));
    }
  }
}
