/*
 * Reports uses of deprecated Rails API with deprecated-style highlighting. Each visit method hands
 * a PSI node to GeneralDeprecations or ActiveRecordDeprecations. It passes this visitor along, so
 * those helpers report through the registerProblem override below. Calls and non-local identifiers
 * are always checked. Constants are checked only in Rails 3 applications, and dot references only
 * on Rails 4.0 or higher. The version is judged from the module that owns the element.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations.ActiveRecordDeprecations;
import org.jetbrains.plugins.ruby.rails.inspections.rails3.deprecations.GeneralDeprecations;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class Rails3DeprecatedVisitor extends RubyInspectionVisitor {

  public Rails3DeprecatedVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRCall(final RCall rCall) {
    // Only the call's command element is checked, cast to RPsiElement, not the whole call
    // expression.
    GeneralDeprecations.checkGeneralCall(this, (RPsiElement)rCall.getPsiCommand());
  }

  @Override
  public void visitRIdentifier(RIdentifier call) {
    // Local variables and parameters are names the user defined, so they are skipped before the
    // deprecation check.
    if (call.isLocalVariable() || call.isParameter()) {
      return;
    }
    GeneralDeprecations.checkGeneralCall(this, call);
  }

  @Override
  public void visitRConstant(RConstant constant) {
    if (!isRails3Enabled(constant)) {
      return;
    }
    GeneralDeprecations.checkRAILSConstants(this, constant);
  }

  @Override
  public void visitRDotReference(RDotReference rDotReference) {
    if (!isRails4Enabled(rDotReference)) {
      return;
    }
    ActiveRecordDeprecations.checkActiveRecord(this, rDotReference);
  }

  @Override
  public void registerProblem(final PsiElement element, final String message) {
    // Every two-argument report from the deprecation helpers gets LIKE_DEPRECATED highlighting
    // here.
    super.registerProblem(element, message, ProblemHighlightType.LIKE_DEPRECATED);
  }

  private static boolean isRails3Enabled(@NotNull PsiElement element) {
    // The owning module decides the Rails version, so the same code may be checked in one module
    // and skipped in another.
    return RailsApp.isRails3App(ModuleUtilCore.findModuleForPsiElement(element));
  }

  private static boolean isRails4Enabled(@NotNull PsiElement element) {
    return RailsUtil.isRails40OrHigher(ModuleUtilCore.findModuleForPsiElement(element));
  }
}
