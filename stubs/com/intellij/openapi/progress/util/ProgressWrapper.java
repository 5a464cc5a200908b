// Stand-in for the host platform's com.intellij.openapi.progress.util.ProgressWrapper.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

/** An indicator that is cancelled when the one it wraps is. */
public class ProgressWrapper extends ProgressIndicatorBase {
  private final ProgressIndicator myOriginal;

  protected ProgressWrapper(ProgressIndicator original) {
    myOriginal = original;
  }

  public static ProgressWrapper wrap(ProgressIndicator indicator) {
    return indicator == null ? null : new ProgressWrapper(indicator);
  }

  @Override
  public boolean isCanceled() {
    return super.isCanceled() || myOriginal.isCanceled();
  }
}
