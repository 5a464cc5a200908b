// Stand-in for the File Watchers plug-in: com.intellij.plugins.watcher.config.BackgroundTaskSuppressor.
package com.intellij.plugins.watcher.config;

import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;

/** Keeps a file watcher from running on files that another tool already handles. */
public abstract class BackgroundTaskSuppressor {
  /** Whether the watcher with these options must not run on the file. */
  public abstract boolean suppressed(PsiFile file, TaskOptions options);
}
