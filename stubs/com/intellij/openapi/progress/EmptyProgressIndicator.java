// Stand-in for the host platform's com.intellij.openapi.progress.EmptyProgressIndicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class EmptyProgressIndicator extends ProgressIndicatorBase {
  public static ProgressIndicator notNullize(ProgressIndicator indicator) {
    return indicator != null ? indicator : new EmptyProgressIndicator();
  }
}
