/*
 * Collects the stylesheet files that a file in a Rails app shares CSS scope with. getContextFiles
 * asks getContexts for the current file's context directories, looks in each for a child folder
 * named "stylesheets", and walks the Rails module's content under it, keeping files that
 * SprocketsUtil recognises as stylesheets. getContexts takes contexts from every registered
 * FileReferenceHelper that claims the file and falls back to the file's parent directory only when
 * none returns any.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.css.resolve.CssInclusionContext;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelperRegistrar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class RailsInclusionContext extends CssInclusionContext {
  @Override
  @NotNull
  public PsiFile[] getContextFiles(@NotNull PsiFile current) {
    RailsApp railsApp = RailsApp.fromPsiElement(current);
    // Files outside a Rails app get no context files.
    if (railsApp == null) return PsiFile.EMPTY_ARRAY;
    Collection<PsiFileSystemItem> contexts = getContexts(current);
    // A set so that a stylesheet reached through two contexts is listed once; the order of the
    // returned array is not defined.
    final Set<PsiFile> files = new HashSet<>();
    for (PsiFileSystemItem psiFileSystemItem : contexts) {
      VirtualFile vpsiFileSystemItem = psiFileSystemItem.getVirtualFile();
      // Contexts with no virtual file or no "stylesheets" child are skipped.
      if (vpsiFileSystemItem == null) continue;
      final VirtualFile stylesheets = vpsiFileSystemItem.findChild("stylesheets");
      if (stylesheets == null) continue;
      ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(railsApp.getModule());
      final PsiManager psiManager = current.getManager();
      // Only content of the Rails app's module is visited; the visitor returns true in every case,
      // so iteration never stops early, and entries with no PsiFile or that are not stylesheets
      // are simply skipped.
      moduleRootManager.getFileIndex().iterateContentUnderDirectory(stylesheets, fileOrDir -> {
        final PsiFile file = psiManager.findFile(fileOrDir);
        if (file == null || !SprocketsUtil.isStylesheet(file)) {
          return true;
        }

        files.add(file);
        return true;

      });
    }

    // Returns the shared empty constant when nothing was found.
    return files.isEmpty() ? PsiFile.EMPTY_ARRAY : files.toArray(PsiFile.EMPTY_ARRAY);
  }

  private static Collection<PsiFileSystemItem> getContexts(@NotNull final PsiFile file) {
    // Uses the original file so a non-physical copy still resolves to the real file's location.
    VirtualFile vfile = file.getOriginalFile().getVirtualFile();
    if (vfile != null) {
      FileReferenceHelper[] helpers = FileReferenceHelperRegistrar.getHelpers();
      ArrayList<PsiFileSystemItem> list = new ArrayList<>();
      Project project = file.getProject();
      // Every helper that claims the file contributes, and their contexts are concatenated.
      for (FileReferenceHelper helper : helpers) {
        if (helper.isMine(project, vfile)) {
          list.addAll(helper.getContexts(project, vfile));
        }
      }
      // The parent-directory fallback applies only when no helper produced any context.
      if (list.size() > 0) return list;

      VirtualFile parent = vfile.getParent();
      if (parent != null) {
        PsiDirectory directory = file.getManager().findDirectory(parent);
        if (directory != null) return Collections.singleton(directory);
      }
    }
    // No virtual file, no parent, or no PsiDirectory for it all give an empty result.
    return Collections.emptyList();
  }
}
