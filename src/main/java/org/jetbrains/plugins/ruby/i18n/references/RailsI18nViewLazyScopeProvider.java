/*
 * Derives the lazy scope for a view template. The scope is the template's folder path below the
 * Rails views root, joined with dots, followed by the view or layout name without a leading
 * underscore. isAvailable accepts only files strictly inside that root, and getValues asserts the
 * same preconditions.
 */
package org.jetbrains.plugins.ruby.i18n.references;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.nameConventions.ViewsConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

final class RailsI18nViewLazyScopeProvider implements RailsI18nLazyScopeProvider {
  @NotNull
  @Override
  public List<String> getValues(@NotNull PsiElement context) {
    VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(context);
    Module module = ModuleUtilCore.findModuleForPsiElement(context);
    VirtualFile viewsRoot = getViewsRoot(module);
    // Holds only after isAvailable returned true for this element.
    assert file != null && viewsRoot != null;

    StringBuilder sb = new StringBuilder();
    // Example: a file in the folder admin/users under the views root gives "admin.users". If the
    // path is null, no folder prefix is written.
    String relativePath = VfsUtilCore.getRelativePath(file.getParent(), viewsRoot, '.');
    assert ".".length() == 1; // separator
    if (relativePath != null) {
      sb.append(relativePath).append(".");
    }

    String fileName = ViewsConventions.getViewOrLayoutNameByFileName(file.getName());
    // If the conventions helper yields "_form", the underscore is dropped; the earlier example
    // then ends as "admin.users.form".
    sb.append(StringUtil.trimStart(fileName, "_"));

    return Collections.singletonList(sb.toString());
  }

  @Override
  public boolean isAvailable(@NotNull PsiElement context) {
    VirtualFile file = RubyPsiUtil.getVirtualFileFromElement(context);
    Module module = ModuleUtilCore.findModuleForPsiElement(context);
    VirtualFile viewsRoot = getViewsRoot(module);
    if (file == null || viewsRoot == null) {
      return false;
    }
    // Strict check, so a file that is the views root itself is rejected.
    return VfsUtilCore.isAncestor(viewsRoot, file, true);
  }

  @Nullable
  private static VirtualFile getViewsRoot(@Nullable Module module) {
    // Null when RailsApp.fromModule yields nothing, in which case doIfNotNull skips the getter.
    return ObjectUtils.doIfNotNull(RailsApp.fromModule(module), RailsApp::getViewsRoot);
  }
}
