// Stand-in for the host platform's com.intellij.ide.util.projectWizard.WizardContext.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.UserDataHolderBase;

/** What the new project wizard knows so far: the project (when adding a module), its name, folder and SDK. */
public class WizardContext extends UserDataHolderBase {
  private final Project myProject;
  private String myProjectName;
  private String myProjectFileDirectory;
  private Sdk myProjectJdk;

  public WizardContext(Project project) {
    myProject = project;
  }

  public Project getProject() { return myProject; }

  public String getProjectName() { return myProjectName; }

  public void setProjectName(String projectName) { myProjectName = projectName; }

  public void setProjectFileDirectory(String directory) { myProjectFileDirectory = directory; }

  public Sdk getProjectJdk() { return myProjectJdk; }

  public void setProjectJdk(Sdk sdk) { myProjectJdk = sdk; }
}
