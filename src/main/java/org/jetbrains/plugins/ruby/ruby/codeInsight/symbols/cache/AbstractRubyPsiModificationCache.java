/*
 * Subclasses keep resolve results per project. On construction a PSI tree listener is registered,
 * and it sends every kind of tree change to one handler. The handler clears only the cache of the
 * changed file's module. It clears the whole project cache when the event has no file or the file
 * belongs to no module. Subclasses hold the cached data and supply the two clearing methods.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;

import org.jetbrains.annotations.NotNull;

/**
 * A project cache of resolve results that PSI changes make stale: a change in a file of a module
 * clears what is cached for that module, any other change clears the whole cache.
 */
public abstract class AbstractRubyPsiModificationCache {
  @NotNull
  protected final Project myProject;

  protected AbstractRubyPsiModificationCache(@NotNull Project project) {
    myProject = project;
    // All six callbacks forward to changed, so additions, removals, replacements, moves, child
    // changes and property changes all invalidate the cache.
    PsiManager.getInstance(project).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      @Override
      public void childAdded(PsiTreeChangeEvent event) {
        changed(event);
      }

      @Override
      public void childRemoved(PsiTreeChangeEvent event) {
        changed(event);
      }

      @Override
      public void childReplaced(PsiTreeChangeEvent event) {
        changed(event);
      }

      @Override
      public void childrenChanged(PsiTreeChangeEvent event) {
        changed(event);
      }

      @Override
      public void childMoved(PsiTreeChangeEvent event) {
        changed(event);
      }

      @Override
      public void propertyChanged(PsiTreeChangeEvent event) {
        changed(event);
      }
    });
  }

  private void changed(@NotNull PsiTreeChangeEvent event) {
    // getFile is null for events outside a single file; those fall through to a full project
    // clear.
    PsiFile file = event.getFile();
    Module module = file != null ? ModuleUtilCore.findModuleForPsiElement(file) : null;
    if (module != null) {
      clearModuleCache(module);
    }
    else {
      clearProjectCache();
    }
  }

  /**
   * Called for a change in a file of this module; it should drop only what depends on that module.
   */
  protected abstract void clearModuleCache(@NotNull Module module);

  /**
   * Called when no module can be found for the change; it should drop everything cached.
   */
  protected abstract void clearProjectCache();
}
