// Stand-in for the host platform's com.intellij.refactoring.RefactoringSettings.
package com.intellij.refactoring;

import com.intellij.openapi.application.ApplicationManager;

/** The refactoring dialogs' remembered choices. */
public class RefactoringSettings {
  public boolean SAFE_DELETE_SEARCH_IN_COMMENTS = true;
  public boolean SAFE_DELETE_SEARCH_IN_NON_JAVA = true;
  public boolean SAFE_DELETE_WHEN_DELETE = true;
  public boolean RENAME_SEARCH_IN_COMMENTS_FOR_FILE = false;
  public boolean RENAME_SEARCH_FOR_TEXT_FOR_FILE = false;

  public static RefactoringSettings getInstance() {
    return ApplicationManager.getApplication().getService(RefactoringSettings.class);
  }
}
