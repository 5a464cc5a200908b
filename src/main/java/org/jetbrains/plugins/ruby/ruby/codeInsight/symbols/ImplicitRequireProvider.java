/*
 * Extension-point contract through which plugins contribute the files Ruby code sees without an
 * explicit require. getLoadPath supplies load-path roots and getImplicitRequires supplies files
 * treated as already required for a module. The static helper asks every registered provider
 * whether gem auto-require is suppressed for a given invocation point and location; a single yes
 * decides it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImplicitRequireProvider {
  ExtensionPointName<ImplicitRequireProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.implicitRequireProvider");

  /**
   * Unlike getImplicitRequires, the module may be null here, so implementations must cope with a
   * file outside any module.
   */
  @NotNull Collection<VirtualFile> getLoadPath(@Nullable Module module, PsiFile context);

  @NotNull Collection<VirtualFile> getImplicitRequires(@NotNull Module module, PsiFile context);

  /**
   * Providers that do not override this never suppress auto-require.
   */
  default boolean gemAutoRequireSuppressedFor(@NotNull Project project,
                                              @NotNull VirtualFile invocationPoint,
                                              @NotNull VirtualFile location) {
    return false;
  }

  static boolean gemAutoRequireSuppressedForFromProviders(@NotNull Project project,
                                                          @NotNull VirtualFile invocationPoint,
                                                          @NotNull VirtualFile location) {
    // Stops at the first provider answering true; with no registered providers the result is
    // false.
    for (ImplicitRequireProvider p : EP_NAME.getExtensions()) {
      if (p.gemAutoRequireSuppressedFor(project, invocationPoint, location)) {
        return true;
      }
    }
    return false;
  }
}
