/*
 * Gem calls and string literals go through inspectElement. It finds the GemReference, skips values
 * computed at runtime, and passes unresolved dependencies to createWarning. visitRConstant builds
 * a rails dependency from a string assigned to RAILS_GEM_VERSION and warns in Rails modules when
 * no installed gem matches. createWarning picks the message and quick fixes in a fixed order: an
 * unsatisfiable requirement, no SDK, an unsupported SDK, then a missing gem with bundle install or
 * gem install fixes. A Bundler missing-gems flag is computed lazily and shared by every later call
 * on the same visitor instance.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemCallTypeProvider;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.InstallGemQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RemoveRequirementQuickFix;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkConfigurator;

/**
 * Inspects gem calls and RAILS_GEM_VERSION assignments to make sure the required gems are available in the module SDK
 */
public class GemReferenceVisitor extends RubyInspectionVisitor {
  /**
   * True only when the file being inspected is the module's Gemfile and Bundler reports missing
   * gems. It is passed to GemReference.getDependency for each unresolved reference.
   */
  private boolean myDefinitelyHasMissingGems;
  /**
   * Guards calculateAndUpdateHasMissing so the Bundler check runs at most once per visitor, based
   * on whichever element is inspected first.
   */
  private boolean hasMissingCalculated = false;

  public GemReferenceVisitor(final ProblemsHolder holder) {
    super(holder);
  }

  @Override
  protected void registerProblem(PsiElement element, String message) {
    super.registerProblem(element, message, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
  }

  @Override
  public void visitRCall(final RCall call) {
    inspectElement(this, call, false);
  }

  @Override
  public void visitRDStringLiteral(@NotNull final RStringLiteral rDStringLiteral) {
    // A literal with #{...} substitutions is passed as dynamic, so inspectElement reports nothing
    // for it.
    inspectElement(this, rDStringLiteral, rDStringLiteral.hasExpressionSubstitutions());
  }

  @Override
  public void visitRConstant(final RConstant constant) {
    ProgressManager.checkCanceled();
    // Cancellation is checked before the cheap text filter, so only RAILS_GEM_VERSION constants do
    // any further work.
    if (!"RAILS_GEM_VERSION".equals(constant.getText())) return;

    final RAssignmentExpression assign = RAssignmentExpressionNavigator.getAssignmentByLeftPart(constant);
    if (assign == null) return;

    final RPsiElement value = assign.getValue();
    // Only a plain string literal value is used, with its quotes stripped. For example, '2.3.5'
    // becomes a rails requirement on 2.3.5, while a non-literal value, or a null from create, ends
    // the check.
    final String text = value instanceof RStringLiteral ? TextUtil.removeQuoting(value.getText()) : null;
    final GemDependency dependency = text != null ? GemDependency.create("rails", text) : null;
    if (dependency == null) return;

    final Module module = ModuleUtilCore.findModuleForPsiElement(constant);
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return;

    final Collection<GemInfo> installedGems = GemManager.getAllGems(module);
    // Any installed gem that meets the requirement means no warning.
    final GemInfo gem = GemSearchUtil.findGem(installedGems, dependency);
    if (gem != null) return;

    createWarning(this, assign, "rails", dependency);
  }

  public void inspectElement(final RubyInspectionVisitor visitor, final PsiElement element, final boolean dynamicallyGeneratedValue) {
    final GemReference gemReference = findGemReference(element);
    // A name or version built at runtime cannot be checked statically, so such references are
    // skipped.
    if (gemReference == null || dynamicallyGeneratedValue || gemReference.hasDynamicSubstitutions()) return;

    final Module module = ModuleUtilCore.findModuleForPsiElement(gemReference.getElement());
    if (module == null) return;

    // This must run before getDependency below, so that myDefinitelyHasMissingGems already holds
    // the Gemfile's Bundler state.
    calculateAndUpdateHasMissing(element);

    final PsiElement resolved = gemReference.resolve();
    // Only references that do not resolve to an installed gem yield a dependency to report.
    final GemDependency dep = resolved == null ? gemReference.getDependency(myDefinitelyHasMissingGems) : null;
    if (dep != null) {
      final String gemName = gemReference.getGemName();
      createWarning(visitor, element, gemName, dep);
    }
  }

  /**
   * Each branch registers at most one problem and returns, so later checks assume the earlier ones
   * passed. An unsatisfiable requirement is reported even when the module has no SDK.
   */
  protected static void createWarning(final RubyInspectionVisitor visitor, final PsiElement element,
                                      final String gemName, final GemDependency requirement) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    final VirtualFile gemFile = BundlerUtil.getGemfile(module);
    // When the module has no Gemfile, every file with a gem call is checked.
    if (gemFile != null && !gemFile.equals(PsiUtilCore.getVirtualFile(element))) return; // inspecting dependencies, not Gemfile

    final Sdk sdk = module != null ? RModuleUtil.getInstance().findRubySdkForModule(module) : null;

    if (!requirement.canBeSatisfied()) {
      visitor.registerProblem(
        element, StringUtil.capitalize(RBundle.message("gems.inspection.requirement.not.satisfiable", gemName)),
        new RemoveRequirementQuickFix()
      );
      return;
    }

    if (sdk == null) {
      visitor.registerProblem(element, StringUtil.capitalize(RBundle.message("gems.inspection.gem.no.sdk", gemName)), new LocalQuickFix[0]);
      return;
    }

    if (!requirement.isSupportedBySdk(sdk)) {
      if (!(element.getParent() instanceof RModifierStatement) && requirement.getPlatforms() == null) {
        // a modifier statement or a platform list may guard against an unsupported SDK
        visitor.registerProblem(element, StringUtil.capitalize(RBundle.message("gems.inspection.gem.not.supported.by.sdk", gemName, sdk.getName())), new LocalQuickFix[0]);
      }
      // Returns whether or not a problem was registered, so an unsupported gem is never looked up
      // in the SDK.
      return;
    }

    final GemInfo gem = GemSearchUtil.findGem(module, sdk, requirement);
    if (gem != null) return;
    // This name-only lookup just chooses the message: the gem is absent entirely, or it is
    // installed but no version meets the requirement.
    final GemInfo anyVersion = GemSearchUtil.findGem(module, sdk, gemName);

    final String errorMessage = anyVersion == null ?
      RBundle.message("gems.inspection.gem.not.available", gemName, sdk.getName()) :
      RBundle.message("gems.inspection.gem.with.requirements.not.available", gemName, sdk.getName());

    final List<LocalQuickFix> fixes = new ArrayList<LocalQuickFix>();

    if (gemFile != null) { // bundle install
      fixes.addAll(RubySdkConfigurator.from(sdk.getSdkAdditionalData()).getBundleInstallQuickFixes(sdk, module));
    }

    // The non-short-circuit | still calls both methods, but the result is the same as with ||.
    final boolean gitBasedRequirement = requirement.isFromPath() | requirement.isGit();
    // A direct gem install is offered only when there is no Gemfile and the gem does not come from
    // a path or git.
    if (gemFile == null && !gitBasedRequirement) {
      fixes.add(new InstallGemQuickFix(sdk, module, requirement));
    }

    if (!fixes.isEmpty()) {
      visitor.registerProblem(
        element, StringUtil.capitalize(errorMessage),
        fixes.toArray(new LocalQuickFix[fixes.size()])
      );
    }
    else {
      // Fixes are empty when there is no Gemfile and the requirement is path- or git-based, or
      // when the configurator returns no bundle fixes. Both cases get this message instead of
      // errorMessage.
      visitor.registerProblem(
        element, StringUtil.capitalize(RBundle.message("gems.inspection.git.dependency.not.allowed")),
        new LocalQuickFix[0]
      );
    }
  }

  @Nullable
  public static GemReference findGemReference(final PsiElement element) {
    // Serves both calls and string literals. It returns the element's first GemReference, but only
    // when the covering call is classified as GEM_CALL.
    ProgressManager.checkCanceled();
    final RCall call = RubyPsiUtil.getCoveringRCall(element);
    if (call == null || call.getCallType() != GemCallTypeProvider.GEM_CALL) return null;

    for (PsiReference ref : element.getReferences()) {
      if (ref instanceof GemReference) {
        return (GemReference)ref;
      }
    }
    return null;
  }

  private void calculateAndUpdateHasMissing(final PsiElement element) {
    // Once set, this is never reset. If the first element is outside the module's Gemfile, the
    // flag stays false for every later element.
    if (hasMissingCalculated) return;
    final Module module = ModuleUtilCore.findModuleForPsiElement(element);
    VirtualFile gemFile = BundlerUtil.getGemfile(module);
    if (gemFile != null && gemFile.equals(element.getContainingFile().getVirtualFile())) {
      // A null result from hasMissingGems, or a null module, counts as no missing gems.
      final Boolean hasMissing = module != null ? BundlerGemInfrastructure.hasMissingGems(gemFile) : null;
      myDefinitelyHasMissingGems = hasMissing != null && hasMissing;
    }
    hasMissingCalculated = true;
  }
}
