/*
 * Tells the platform which files it may skip when searching for uses of a Java method or class:
 * Ruby files in project scope whose module has no JRuby facet. getScopeToExclude wraps the project
 * scope in a delegating scope that narrows both the per-file check and the per-module check to
 * facet-less modules. Any other kind of element gets null, so no files are excluded for it.
 */
package org.jetbrains.plugins.ruby.jruby.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ScopeOptimizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.facet.JRubyFacet;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class JRubyUseScopeOptimizer implements ScopeOptimizer {
  @Nullable
  public GlobalSearchScope getScopeToExclude(@NotNull PsiElement element) {
    if(element instanceof PsiMethod || element instanceof PsiClass) {
      Project project = element.getProject();

      GlobalSearchScope projectScope = GlobalSearchScope.projectScope(project);
      return new JRubyRestrictingScope(projectScope);
    }
    return null;
  }

  private static class JRubyRestrictingScope extends DelegatingGlobalSearchScope {
    JRubyRestrictingScope(@NotNull GlobalSearchScope baseScope) {
      super(baseScope);
    }

    @Override
    public boolean contains(@NotNull VirtualFile file) {
      // A file is excluded only if it is a Ruby file inside the base scope whose module lacks the
      // facet; a file with no module also counts as facet-less and is excluded.
      if (file.getFileType() instanceof RubyFileType && super.contains(file)) {
        Project project = getProject();
        // When the scope reports no project, the module can't be looked up, and a Ruby file in
        // scope is excluded outright.
        if (project == null) return true;
        return !hasFacet(ModuleUtilCore.findModuleForFile(file, project));
      }
      return false;
    }

    @Override
    public boolean isSearchInModuleContent(@NotNull Module aModule) {
      // A module's content is excluded only if the base scope searches it and the module has no
      // JRuby facet.
      return super.isSearchInModuleContent(aModule) && !hasFacet(aModule);
    }
    
    private static boolean hasFacet(@Nullable Module module) {
      if (module == null) {
        return false;
      }
      return JRubyFacet.getInstance(module) != null;
    }
  }
}
