// Stand-in for the host platform's com.intellij.openapi.progress.impl.BackgroundableProcessIndicator.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
  private final String myTitle;

  /**
   * Ignores every argument but the title and shows nothing.
   */
  public BackgroundableProcessIndicator(Project project, String progressTitle, PerformInBackgroundOption option,
                                        String cancelButtonText, String backgroundStopTooltip, boolean cancellable) {
    myTitle = progressTitle;
    setText(progressTitle);
  }

  public String getTitle() {
    return myTitle;
  }
}
