/*
 * Removes the selected directory's path from the module's load paths, shown only when that
 * directory is already a load-path root.
 */
package org.jetbrains.plugins.ruby.ruby.module.ui.loadPath;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;

public class UnmarkLoadPathRootAction extends MarkLoadPathRootActionBase {
  @Override
  protected boolean isVisible(PsiElement element) {
    return LoadPathUtil.isLoadPathRoot(element);
  }

  protected void updateLoadPath(PsiDirectory element, List<String> loadPaths) {
        // List.remove(Object) drops only the first equal path string; if the path is absent, the
        // list is unchanged.
        loadPaths.remove(element.getVirtualFile().getPath());
  }
}
