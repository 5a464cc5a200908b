// Stand-in for the host platform's com.intellij.refactoring.util.RefactoringMessageDialog.
package com.intellij.refactoring.util;

import com.intellij.openapi.project.Project;

/**
 * A yes/no question before a refactoring. The stand-in host prints the question and takes the
 * default answer, yes.
 */
public class RefactoringMessageDialog {
  private final String myTitle;
  private final String myMessage;
  private final String myHelpTopic;
  private final String myIconId;
  private final boolean myShowCancelButton;
  private final Project myProject;

  public RefactoringMessageDialog(String title, String message, String helpTopic, String iconId, boolean showCancelButton,
                                  Project project) {
    myTitle = title;
    myMessage = message;
    myHelpTopic = helpTopic;
    myIconId = iconId;
    myShowCancelButton = showCancelButton;
    myProject = project;
  }

  public boolean showAndGet() {
    System.out.println("[dialog] " + myTitle + ": " + myMessage);
    return true;
  }

  public String getHelpTopic() {
    return myHelpTopic;
  }
}
