// Stand-in for the host platform's com.intellij.refactoring.ui.RefactoringDialog.
package com.intellij.refactoring.ui;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.BaseRefactoringProcessor;

import javax.swing.JComponent;

/**
 * A refactoring's settings dialog. The stand-in host has no one to click: showing the dialog builds
 * its panel and takes the default answer, OK, when OK is enabled; OK runs {@link #doAction()}.
 */
public abstract class RefactoringDialog {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  protected final Project myProject;
  private final boolean myCanBeParent;
  private String myTitle = "";
  private String myErrorText;
  private boolean myModal = true;
  private boolean myAutoAdjustable = true;
  private boolean myOKActionEnabled = true;
  private boolean myPreviewUsages;
  private JComponent myCenterPanel;
  private int myExitCode = CANCEL_EXIT_CODE;

  protected RefactoringDialog(Project project, boolean canBeParent) {
    myProject = project;
    myCanBeParent = canBeParent;
  }

  protected abstract JComponent createCenterPanel();

  /** Runs the refactoring with the values the dialog holds. */
  protected abstract void doAction();

  protected void init() {
    myCenterPanel = createCenterPanel();
    validateButtons();
  }

  /** Turns OK on; a subclass checks its fields here and turns it off or sets an error. */
  protected void validateButtons() {
    setOKActionEnabled(true);
  }

  protected void invokeRefactoring(BaseRefactoringProcessor processor) {
    processor.setPreviewUsages(myPreviewUsages);
    processor.run();
    close(OK_EXIT_CODE);
  }

  public void show() {
    if (myCenterPanel == null) init();
    if (myErrorText == null && isOKActionEnabled()) doAction();
    System.out.println("[dialog] " + myTitle + (myErrorText == null ? "" : ": " + myErrorText));
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }

  public int getExitCode() {
    return myExitCode;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean isCanBeParent() {
    return myCanBeParent;
  }

  public String getTitle() {
    return myTitle;
  }

  public void setTitle(String title) {
    myTitle = title == null ? "" : title;
  }

  protected void setErrorText(String text) {
    myErrorText = text;
  }

  public String getErrorText() {
    return myErrorText;
  }

  public void setModal(boolean modal) {
    myModal = modal;
  }

  public boolean isModal() {
    return myModal;
  }

  public void setAutoAdjustable(boolean autoAdjustable) {
    myAutoAdjustable = autoAdjustable;
  }

  public boolean isAutoAdjustable() {
    return myAutoAdjustable;
  }

  protected void setOKActionEnabled(boolean enabled) {
    myOKActionEnabled = enabled;
  }

  public boolean isOKActionEnabled() {
    return myOKActionEnabled;
  }

  public boolean isPreviewUsages() {
    return myPreviewUsages;
  }

  public void setPreviewUsages(boolean previewUsages) {
    myPreviewUsages = previewUsages;
  }

  protected String getHelpId() {
    return null;
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public JComponent getContentPanel() {
    return myCenterPanel;
  }
}
