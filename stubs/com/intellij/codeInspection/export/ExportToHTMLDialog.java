// Stand-in for the host platform's com.intellij.codeInspection.export.ExportToHTMLDialog.
package com.intellij.codeInspection.export;

import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.openapi.project.Project;

/** Asks where to write an HTML report; the stand-in host takes the project's export settings as they are. */
public class ExportToHTMLDialog {
  private final Project myProject;
  private final boolean myCanBeOpenInBrowser;
  private boolean myOK;

  public ExportToHTMLDialog(Project project, boolean canBeOpenInBrowser) {
    myProject = project;
    myCanBeOpenInBrowser = canBeOpenInBrowser;
  }

  public void reset() {
  }

  public void apply() {
  }

  public void show() {
    // This opens no dialog, unlike the platform's modal one.
    myOK = ExportToHTMLSettings.getInstance(myProject).OUTPUT_DIRECTORY != null;
  }

  public boolean isOK() {
    return myOK;
  }

  public boolean showAndGet() {
    show();
    return myOK;
  }
}
