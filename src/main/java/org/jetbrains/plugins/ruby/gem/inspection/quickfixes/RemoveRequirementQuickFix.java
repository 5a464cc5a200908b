/*
 * Quick fix that removes every argument after the first from a gem call, keeping only the gem
 * name. For example, gem 'rails', '~> 4.0' becomes gem 'rails'. The name and the family name share
 * one message.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RemoveRequirementQuickFix implements LocalQuickFix {

  @NotNull
  @Override
  public String getName() {
    return RBundle.message("gems.inspection.remove.version.requirements");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("gems.inspection.remove.version.requirements");
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final RCall element = (RCall)descriptor.getPsiElement();

    // Every sibling after the first argument, including commas, whitespace and later arguments, is
    // collected before any removal. They are then deleted in a single call, so the sibling chain
    // is not walked while it is being changed.
    final RPsiElement gemNameElement = element.getCallArguments().getFirstElement();
    PsiElement curr = gemNameElement.getNextSibling();
    List<PsiElement> toDelete = new ArrayList<>();
    while (curr != null) {
      toDelete.add(curr);
      curr = curr.getNextSibling();
    }
    RubyPsiUtil.removeElements(PsiUtilCore.toPsiElementArray(toDelete));
  }
}
