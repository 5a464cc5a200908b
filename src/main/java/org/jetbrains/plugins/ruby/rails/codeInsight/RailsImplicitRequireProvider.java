/*
 * Supplies a Rails module's load path and the files that a given file is treated as having
 * required without an explicit require. getImplicitRequires collects into one ordered set, rule by
 * rule: the application helper for helper files, Ruby files from the models root for files below
 * the libs root, the application file, then the direct children of every load-path directory and
 * of every entry from RailsRequireUtil.getRailsImplicitLoadPath. getLoadPath is reused by
 * getImplicitRequires, so both see the same directory lists.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.nameConventions.HelpersConventions;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RailsImplicitRequireProvider implements ImplicitRequireProvider {

  @Override
  @NotNull
  public Collection<VirtualFile> getLoadPath(@Nullable Module module, PsiFile file) {
    // A null module gives an empty list rather than null; the file argument is not used here.
    if (module == null) return Collections.emptyList();
    List<VirtualFile> loadPath = new ArrayList<>();
    // Default roots come before outer roots and the list is not deduplicated; getImplicitRequires
    // collapses repeats in its set.
    loadPath.addAll(RailsRequireUtil.getRailsDefaultLoadPath(module));
    loadPath.addAll(RailsRequireUtil.getRailsOuterLoadPath(module));
    return loadPath;
  }

  @Override
  @NotNull
  public Collection<VirtualFile> getImplicitRequires(@NotNull Module module, PsiFile file) {
    // Without a Rails app there are no implicit requires; otherwise results go into a
    // LinkedHashSet, so order follows the rules below and a file added by two rules appears once.
    RailsApp railsApp = RailsApp.fromModule(module);
    if (railsApp == null) return Collections.emptyList();

    // Helper files implicitly see the application helper
    LinkedHashSet<VirtualFile> railsImplicitRequires = new LinkedHashSet<>();
    if (HelpersConventions.isHelperFile(file, module)) {
      RailsHelper applicationHelper = railsApp.getApplicationHelper();
      // If the app has no application helper, this rule adds nothing.
      if (applicationHelper != null)
        railsImplicitRequires.add(applicationHelper.getFile());
    }

    // Files under /lib implicitly see all model files
    VirtualFile psiFileVFile = RubyPsiUtil.getVirtualFileFromElement(file);
    VirtualFile libsRoot = railsApp.getLibsRoot();
    // The strict isAncestor check means the libs root itself does not qualify, only files below
    // it; a file with no virtual file is skipped.
    if (libsRoot != null && psiFileVFile != null && VfsUtilCore.isAncestor(libsRoot, psiFileVFile, true))
      RubyVirtualFileScanner.addRubyFiles(railsApp.getModelsRoot(), railsImplicitRequires);

    // application ruby file is include too, if exists
    VirtualFile applicationFile = railsApp.getApplicationFile();
    if (applicationFile != null) {
      railsImplicitRequires.add(applicationFile);
    }

    // All files on require paths
    for (VirtualFile loadPathDir : getLoadPath(module, file)) {
      // Only direct children are added, files and subdirectories alike, not their nested contents.
      Collections.addAll(railsImplicitRequires, loadPathDir.getChildren());
    }

    // subdirectories of /lib, /app and /config
    for (VirtualFile loadPathDir : RailsRequireUtil.getRailsImplicitLoadPath(module)) {
      Collections.addAll(railsImplicitRequires, loadPathDir.getChildren());
    }

    // The set itself is returned as the collection.
    return railsImplicitRequires;
  }
}
