// Stand-in for the host platform's com.intellij.openapi.editor.EditorSettings.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

/** Per-editor settings with the host's defaults. */
public class EditorSettings {
  private int myRightMargin = 120;
  private boolean myCamelWords;
  private boolean myVariableInplaceRenameEnabled = true;
  private int myTabSize = 2;

  /**
   * project is ignored here; the platform falls back to the project's code style when no margin is
   * set.
   */
  public int getRightMargin(Project project) {
    return myRightMargin;
  }

  public void setRightMargin(int rightMargin) {
    myRightMargin = rightMargin;
  }

  public boolean isCamelWords() {
    return myCamelWords;
  }

  public void setCamelWords(boolean camelWords) {
    myCamelWords = camelWords;
  }

  public boolean isVariableInplaceRenameEnabled() {
    return myVariableInplaceRenameEnabled;
  }

  public void setVariableInplaceRenameEnabled(boolean enabled) {
    myVariableInplaceRenameEnabled = enabled;
  }

  public int getTabSize(Project project) {
    return myTabSize;
  }

  public void setTabSize(int tabSize) {
    myTabSize = tabSize;
  }
}
