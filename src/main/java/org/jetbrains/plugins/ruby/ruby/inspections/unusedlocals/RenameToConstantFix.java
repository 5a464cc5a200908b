/*
 * Quick fix that turns a top-level local assignment into a constant by upper-casing the assigned
 * name. canBeApplied accepts only a simple assignment whose grandparent element is the file
 * itself. applyFix then replaces just that identifier with an expression parsed from the
 * upper-cased text, at the element's Ruby language level. The assigned value is left untouched, so
 * `count = 1` becomes `COUNT = 1`.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Renames an unused top-level local variable to a constant
 */
public class RenameToConstantFix implements LocalQuickFix {

  /**
   * Resolved from the bundle once, when the class is initialised, rather than on each call.
   */
  private static final String MESSAGE = RBundle.message("inspection.unused.locals.rename.to.constant");

  @NotNull
  @Override
  public String getFamilyName() {
    return MESSAGE;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    // Only this identifier is replaced. The cast assumes the problem element is an RIdentifier.
    final RIdentifier identifier = (RIdentifier)descriptor.getPsiElement();
    // The new expression is parsed at the same language level as the edited code, so it is read
    // under the same Ruby syntax rules.
    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(identifier);
    // Upper-cases the whole name, so `my_var` becomes `MY_VAR`, which parses as a constant
    // reference.
    final RExpression expr = RubyElementFactory.createExpressionFromText(project, StringUtil.toUpperCase(
      identifier.getText()), languageLevel);
    identifier.replace(expr);
  }

  public static boolean canBeApplied(final RPsiElement element) {
    // simple assignment
    final RAssignmentExpression assignment =
        RAssignmentExpressionNavigator.getAssignmentByLeftPart(element);
    // The grandparent test limits the fix to assignments sitting directly in the file; one inside
    // a method, class or block has another element as grandparent and is rejected.
    if (assignment != null && assignment.getParent().getParent() instanceof RFile) {
      return true;
    }
    return false;
  }
}
