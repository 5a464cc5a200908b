/*
 * Supplies the Ruby code-insight load path for a module that is a gem application. It resolves the
 * library directory reported by the module's GemApp to a virtual file and returns it. It adds no
 * implicit requires.
 */
package org.jetbrains.plugins.ruby.gem.application.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.application.GemApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;

/**
 * @see org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider
 */
public class GemAppRequireProvider implements ImplicitRequireProvider {

  @NotNull
  @Override
  public Collection<VirtualFile> getLoadPath(@Nullable final Module module, final PsiFile file) {
    @NotNull final List<VirtualFile> loadPaths = new ArrayList<VirtualFile>();

    // The nullable module is passed straight to GemApp.fromModule. A null app, a null lib path or
    // a URL with no matching virtual file each leave the list empty rather than failing.
    final GemApp app = GemApp.fromModule(module);
    if (app != null) {
      final String libPath = app.getLibPath();
      if (libPath != null) {
        // The path is converted to a URL because VirtualFileManager looks files up by URL.
        // findFileByUrl yields null when nothing exists there, for example when the lib directory
        // has not been created yet.
        final String libUrl = VfsUtilCore.pathToUrl(libPath);
        final VirtualFile lib = VirtualFileManager.getInstance().findFileByUrl(libUrl);
        if (lib != null) {
          loadPaths.add(lib);
        }
      }
    }

    return loadPaths;
  }

  @NotNull
  @Override
  public Collection<VirtualFile> getImplicitRequires(@NotNull final Module module, final PsiFile file) {
    // No file is implicitly required for any module, so callers get an immutable empty set.
    return Collections.emptySet();
  }


}
