// Stand-in for the host platform's com.intellij.openapi.progress.PerformInBackgroundOption.
package com.intellij.openapi.progress;

public interface PerformInBackgroundOption {
  PerformInBackgroundOption DEAF = new PerformInBackgroundOption() {
    @Override
    public boolean shouldStartInBackground() {
      return false;
    }
  };
  PerformInBackgroundOption ALWAYS_BACKGROUND = new PerformInBackgroundOption() {
    @Override
    public boolean shouldStartInBackground() {
      return true;
    }
  };

  boolean shouldStartInBackground();

  default void processSentToBackground() {
  }
}
