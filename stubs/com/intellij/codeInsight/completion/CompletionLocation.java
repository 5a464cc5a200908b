// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionLocation.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.project.Project;

/** Where a completion happened, for statistics. */
public class CompletionLocation {
  private final CompletionParameters myParameters;

  public CompletionLocation(CompletionParameters parameters) {
    myParameters = parameters;
  }

  public CompletionParameters getCompletionParameters() {
    return myParameters;
  }

  public CompletionType getCompletionType() {
    return myParameters.getCompletionType();
  }

  public Project getProject() {
    return myParameters.getOriginalFile().getProject();
  }
}
