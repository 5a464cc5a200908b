// Stand-in for the host platform's com.intellij.refactoring.BaseRefactoringProcessor.
package com.intellij.refactoring;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

/**
 * A refactoring in steps: find the usages, let the subclass check them, then change the code in a write command. The
 * stand-in host shows no preview: the refactoring is done at once.
 */
public abstract class BaseRefactoringProcessor implements Runnable {
  protected final Project myProject;
  private boolean myPreviewUsages;

  protected BaseRefactoringProcessor(Project project) {
    myProject = project;
  }

  protected abstract UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages);

  protected abstract UsageInfo[] findUsages();

  protected abstract void performRefactoring(UsageInfo[] usages);

  protected abstract String getCommandName();

  /** False stops the refactoring; the subclass may change the usages in the holder. */
  protected boolean preprocessUsages(UsageInfo[][] usages) {
    return true;
  }

  public void setPreviewUsages(boolean previewUsages) {
    myPreviewUsages = previewUsages;
  }

  public boolean isPreviewUsages() {
    return myPreviewUsages;
  }

  @Override
  public void run() {
    // The platform finds usages under a modal progress dialog; this stub calls findUsages
    // directly.
    UsageInfo[][] usages = {findUsages()};
    if (!preprocessUsages(usages)) return;
    WriteCommandAction.runWriteCommandAction(myProject, getCommandName(), null, () -> performRefactoring(usages[0]));
  }
}
