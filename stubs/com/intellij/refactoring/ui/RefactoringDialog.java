// Stand-in for the host platform's com.intellij.refactoring.ui.RefactoringDialog.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.refactoring.BaseRefactoringProcessor;

/** A refactoring's settings dialog: OK runs {@link #doAction()}, which hands a processor to {@link #invokeRefactoring}. */
public abstract class RefactoringDialog extends DialogWrapper {
  protected final Project myProject;
  private boolean myPreviewUsages;
  private boolean myAutoAdjustable = true;

  protected RefactoringDialog(Project project, boolean canBeParent) {
    super(project, canBeParent);
    myProject = project;
  }

  /** Runs the refactoring with the values the dialog holds. */
  protected abstract void doAction();

  @Override
  protected void doOKAction() {
    if (isOKActionEnabled()) doAction();
  }

  /** Whether the dialog's values allow the refactoring. */
  protected boolean areButtonsValid() {
    return true;
  }

  protected void validateButtons() {
    setOKActionEnabled(areButtonsValid());
  }

  /**
   * Closes after every run; the platform closes only once the processor's preparation succeeds.
   */
  protected void invokeRefactoring(BaseRefactoringProcessor processor) {
    processor.setPreviewUsages(myPreviewUsages);
    processor.run();
    close(OK_EXIT_CODE);
  }

  public boolean isPreviewUsages() {
    return myPreviewUsages;
  }

  public void setPreviewUsages(boolean previewUsages) {
    myPreviewUsages = previewUsages;
  }

  public void setAutoAdjustable(boolean autoAdjustable) {
    myAutoAdjustable = autoAdjustable;
  }
}
