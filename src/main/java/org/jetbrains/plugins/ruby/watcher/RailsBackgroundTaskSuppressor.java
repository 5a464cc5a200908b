/*
 * Reports a watcher background task as suppressed for a file exactly when a RailsApp can be
 * resolved from that file; the task options are ignored.
 */
package org.jetbrains.plugins.ruby.watcher;

import com.intellij.plugins.watcher.config.BackgroundTaskSuppressor;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class RailsBackgroundTaskSuppressor extends BackgroundTaskSuppressor {
	public boolean suppressed(@NotNull PsiFile file, @NotNull TaskOptions options) {
		final RailsApp app = RailsApp.fromPsiElement(file);
		return app != null;
	}
}
