/*
 * At project startup, including during indexing since it is dumb-aware, registers a listener that
 * restarts the daemon code analyzer whenever a file named .rubocop.yml inside project content
 * changes, so highlighting reruns with the new configuration.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileContentsChangedAdapter;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;

public class RubocopYmlWatcher implements StartupActivity.DumbAware {
  private static final String RUBOCOP_YML_FILE_NAME = ".rubocop.yml";
  public void runActivity(@NotNull Project project) {
    final ProjectFileIndex index = ProjectFileIndex.getInstance(project);

    // Passing the project as parent disposable removes the listener when the project is disposed.
    VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileContentsChangedAdapter() {
      @Override
      protected void onFileChange(@NotNull VirtualFile virtualFile) {
        if (RUBOCOP_YML_FILE_NAME.equals(virtualFile.getName()) && index.isInContent(virtualFile)) {
          DaemonCodeAnalyzer.getInstance(project).restart();
        }
      }

      @Override
      protected void onBeforeFileChange(@NotNull VirtualFile virtualFile) {
      }
    }, project);
  }
}
