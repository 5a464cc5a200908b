package org.jetbrains.plugins.ruby.ruby.inspections.fixes;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

/**
 * Renames the element of the problem, and its usages, to a name that the user types.
 */
public class RubyRenameFix extends RubyFix {
  @Override
  @NotNull
  public String getFamilyName() {
    return "Rename";
  }

  @Override
  public boolean startInWriteAction() {
    // The fix opens an input dialog, which cannot run inside a write action. Only the rename
    // itself is wrapped in one, below.
    return false;
  }

  @Override
  protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
    PsiElement problem = descriptor.getPsiElement();
    // a method's, class's or module's problem is on its name: the method, class or module is what is renamed
    PsiElement element = !(problem instanceof PsiNamedElement) && problem.getParent() instanceof PsiNameIdentifierOwner ? problem.getParent() : problem;
    // An element with no name interface falls back to its text as the proposed name.
    String oldName = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
    String newName = Messages.showInputDialog(project, "New name:", getFamilyName(), null, oldName, null);
    // A cancelled dialog gives null; that, or an unchanged name, does nothing.
    if (newName == null || newName.equals(oldName)) return;
    // Usages are found outside the write action. Strings, comments and text occurrences are not
    // searched.
    UsageInfo[] usages = RenameUtil.findUsages(element, newName, false, false, null);
    WriteCommandAction.runWriteCommandAction(project, () -> RenameUtil.doRename(element, newName, usages, project, null));
  }
}
