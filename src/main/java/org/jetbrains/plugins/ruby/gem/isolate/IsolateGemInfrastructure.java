/*
 * Marks a module as managed by Isolate when an experimental feature flag is on and a Ruby file can
 * be found either at the top level of a content root under the name Isolate (any extension, any
 * case) or at config/isolate.rb under a root. The rake-based parent then uses the "isolate:env"
 * task for such modules. Candidate files are found through the virtual file system and turned into
 * PSI inside a read action, so callers need not hold read access themselves.
 */
package org.jetbrains.plugins.ruby.gem.isolate;

import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.module.RakeBasedGemInfrastructure;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public final class IsolateGemInfrastructure extends RakeBasedGemInfrastructure {
  private static final String ISOLATE_FILE = "Isolate";
  private static final String CONFIG_ISOLATE_FILE = "config/isolate.rb";

  @Override
  public boolean isApplicable(Module module) {
    // The flag is checked first, so no file search happens at all when the feature is off.
    return Experiments.getInstance().isFeatureEnabled("ruby.legacy.isolate.support") && getIsolateFile(module) != null;
  }

  @Override
  protected String getRakeTaskName() {
    return "isolate:env";
  }

  @Nullable
  public static RFile getIsolateFile(Module module) {
    if (module == null || module.isDisposed()) return null;
    // Roots are tried in order, and within a root the top-level children come before
    // config/isolate.rb; the first candidate whose PSI is an RFile wins, so a matching name that
    // is not parsed as Ruby falls through to the next candidate.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      for (VirtualFile file : root.getChildren()) {
        if (isIsolate(file)) {
          PsiFile psiFile = ReadAction.compute(() -> PsiManager.getInstance(module.getProject()).findFile(file));
          if (psiFile instanceof RFile) {
            return (RFile)psiFile;
          }
        }
      }
      VirtualFile file = root.findFileByRelativePath(CONFIG_ISOLATE_FILE);
      PsiFile psiFile = file != null ? ReadAction.compute(() -> PsiManager.getInstance(module.getProject()).findFile(file)) : null;
      if (psiFile instanceof RFile) {
        return (RFile)psiFile;
      }
    }
    return null;
  }

  public static boolean isIsolate(@Nullable VirtualFile file) {
    // Compares only the name without extension, ignoring case, so "Isolate", "isolate.rb" and
    // "ISOLATE.txt" all match, while a directory never does.
    return file != null && !file.isDirectory() && ISOLATE_FILE.equalsIgnoreCase(file.getNameWithoutExtension());
  }

}
