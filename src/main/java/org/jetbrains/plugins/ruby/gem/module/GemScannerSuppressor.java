/*
 * Extension point that lets plugins exclude a file from gem scanning. isFileSuppressed must run
 * with read access. It suppresses files of disposed modules and invalid files outright, and
 * otherwise asks each registered extension in turn, stopping at the first that says yes.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface GemScannerSuppressor {
  ExtensionPointName<GemScannerSuppressor> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.gemScannerSuppressor");

  boolean isSuppressed(@NotNull VirtualFile virtualFile, @NotNull Module fileModule);

  static boolean isFileSuppressed(@NotNull VirtualFile virtualFile, @NotNull Module fileModule) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (fileModule.isDisposed() || !virtualFile.isValid()) return true;
    GemScannerSuppressor[] extensions = EP_NAME.getExtensions();
    for (GemScannerSuppressor suppressor : extensions) {
      if (suppressor.isSuppressed(virtualFile, fileModule)) {
        return true;
      }
    }
    return false;
  }
}
