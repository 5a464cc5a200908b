// Stand-in for the host platform's com.intellij.openapi.progress.ProgressIndicatorProvider.
package com.intellij.openapi.progress;

public class ProgressIndicatorProvider {

  public static void checkCanceled() throws ProcessCanceledException {
    ProgressManager.checkCanceled();
  }
}
