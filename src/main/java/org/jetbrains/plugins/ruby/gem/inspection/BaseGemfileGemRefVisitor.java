package org.jetbrains.plugins.ruby.gem.inspection;

import java.util.List;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemCallTypeProvider;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Visits the gem calls of a Gemfile ({@code gem 'name', 'version', ...}) and hands each gem with the dependency it
 * declares to {@link #inspectGemDependency}.
 */
public abstract class BaseGemfileGemRefVisitor extends RubyInspectionVisitor {
  /**
   * Only subclasses create it; the holder passed here is the one registerProblem reports to.
   */
  protected BaseGemfileGemRefVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRCall(RCall call) {
    if (call.getCallType() != GemCallTypeProvider.GEM_CALL) return;
    PsiFile file = call.getContainingFile();
    // Only gem calls inside a Gemfile are inspected, and the cast to RFile below relies on this
    // check.
    if (!(file instanceof RFile) || !BundlerUtil.isGemfile(file)) return;
    List<RPsiElement> arguments = call.getArguments();
    if (arguments.isEmpty()) return;
    // The first argument names the gem; the versions and options are read through the reference.
    GemReference reference = GemReferenceVisitor.findGemReference(arguments.get(0));
    // A reference with dynamic substitutions is never handed to inspectGemDependency.
    if (reference == null || reference.hasDynamicSubstitutions()) return;
    inspectGemDependency(reference.getElement(), reference.getGemName(), reference.getDependency(true), (RFile)file);
  }

  protected void registerProblem(PsiElement element, String message, ProblemHighlightType type) {
    // A problem on a missing or zero-length element is dropped rather than registered.
    if (element == null || element.getTextLength() == 0) return;
    myHolder.registerProblem(element, message, type);
  }

  /**
   * @param element    the gem's name in the call
   * @param dependency the gem with the versions that the call asks for, or null if they can't be read
   */
  protected abstract void inspectGemDependency(PsiElement element, @NotNull String gemName, GemDependency dependency,
                                               @NotNull RFile gemfile);
}
