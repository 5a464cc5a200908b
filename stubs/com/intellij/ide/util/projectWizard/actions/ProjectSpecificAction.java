// Stand-in for the host platform's com.intellij.ide.util.projectWizard.actions.ProjectSpecificAction.
package com.intellij.ide.util.projectWizard.actions;

import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.platform.DirectoryProjectGenerator;

/** The new project dialog's entry for one generator; its one child is the generator's settings page. */
public class ProjectSpecificAction extends DefaultActionGroup {
  private final DirectoryProjectGenerator<?> myProjectGenerator;
  private final ProjectSettingsStepBase<?> myStep;

  public ProjectSpecificAction(DirectoryProjectGenerator<?> projectGenerator, ProjectSettingsStepBase<?> step) {
    super(projectGenerator.getName(), true);
    getTemplatePresentation().setIcon(projectGenerator.getLogo());
    myProjectGenerator = projectGenerator;
    myStep = step;
    add(step);
  }

  public DirectoryProjectGenerator<?> getProjectGenerator() {
    return myProjectGenerator;
  }
}
