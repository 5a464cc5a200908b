/*
 * Adds the selected directory's path to the module's load paths. The action is shown only when
 * that directory is not already a load-path root.
 */
package org.jetbrains.plugins.ruby.ruby.module.ui.loadPath;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;

public class MarkLoadPathRootAction extends MarkLoadPathRootActionBase {

  @Override
  protected void updateLoadPath(PsiDirectory element, List<String> loadPaths) {
    // There is no duplicate check here, so isVisible alone keeps an existing root from being added
    // again.
    loadPaths.add(element.getVirtualFile().getPath());
  }

  @Override
  protected boolean isVisible(PsiElement element) {
    return !LoadPathUtil.isLoadPathRoot(element);
  }
}
