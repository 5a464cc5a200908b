/*
 * Compares each method call's arguments with the callee's declared parameters and reports every
 * problem ArgMapping finds. MethodCallInspectionVisitorBase hands processCall the callee symbol,
 * the call, its arguments and the argument-to-parameter mapping. Some calls are skipped before
 * checking, and each problem is then registered with its quick fixes.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.argcount;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.ArgMapping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;
import org.jetbrains.plugins.ruby.ruby.inspections.MethodCallInspectionVisitorBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

public class RubyArgCountVisitor extends MethodCallInspectionVisitorBase {
  public RubyArgCountVisitor(ProblemsHolder holder) {
    super(holder);
  }

  @Override
  protected void processCall(CallableSymbol calleeSymbol,
                             RPsiElement call,
                             @NotNull List<? extends RPsiElement> callArgs,
                             @NotNull Map<ArgumentInfo, ArgMapping.MappingRange> mapping) {
    if (RModuleUtil.getInstance().hasRubySupport(ModuleUtilCore.findModuleForPsiElement(call)) && "to_s".equals(calleeSymbol.getName())) {
      // Calls to to_s are not checked in modules with Ruby support.
      return;
    }
    List<ArgumentInfo> parameterInfos = calleeSymbol.getArgumentInfos();
    // A null parameter list gives nothing to compare the arguments with, so the call is left
    // unreported.
    if (parameterInfos == null) return;
    if (calleeSymbol.isSynthetic() && parameterInfos.isEmpty()) {
      // Synthetic symbols without declared parameters are not checked.
      return;
    }

    for (ArgMapping.Problem problem : ArgMapping.getArgumentsProblems(parameterInfos, callArgs, mapping, call)) {
      PsiElement element = problem.getElement();
      PsiElement endElement = problem.getEndElement();
      String message = problem.toString();
      // EMPTY_ARRAY serves only as the typed template for toArray, so a problem with no fixes
      // yields an empty array.
      LocalQuickFix[] fixes = problem.getQuickFixes().toArray(LocalQuickFix.EMPTY_ARRAY);
      // A problem that ends on its start element is highlighted on that element alone. Otherwise
      // the range from element to endElement is highlighted, using GENERIC_ERROR_OR_WARNING so the
      // severity follows the inspection's settings.
      if (element == endElement) {
        registerProblem(element, message, fixes);
      }
      else {
        registerProblem(element, endElement, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
      }
    }
  }
}
