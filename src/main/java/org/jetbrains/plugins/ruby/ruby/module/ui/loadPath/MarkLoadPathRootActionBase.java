/*
 * Base for actions that edit a Ruby module's load-path list from a selected directory. update
 * shows the action only for PsiDirectory elements that pass the subclass's isVisible check.
 * actionPerformed copies the module's load paths, lets updateLoadPath change the copy, and stores
 * the result with setLoadPathDirs.
 */
package org.jetbrains.plugins.ruby.ruby.module.ui.loadPath;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.settings.RSupportPerModuleSettings;

public abstract class MarkLoadPathRootActionBase extends DumbAwareAction {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    // Relies on update having shown the action only when a PSI element is present.
    assert (element != null);
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    // Elements outside any module, or in modules without Ruby support, leave the settings
    // unchanged.
    if (module == null || !RModuleUtil.getInstance().hasRubySupport(module)) return;
    RSupportPerModuleSettings settings = RModuleUtil.getInstance().getRubyModuleSettings(module);
    if (settings != null) {
      // A copy is taken so the settings' own list is never changed in place, and the full new list
      // is stored in one call.
      final List<String> loadPaths = new ArrayList<>(settings.getLoadPaths());
      // The cast relies on update showing the action only for PsiDirectory elements.
      updateLoadPath((PsiDirectory)element, loadPaths);
      settings.setLoadPathDirs(loadPaths);
    }

  }

  protected abstract void updateLoadPath(PsiDirectory element, List<String> loadPaths);

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    presentation.setVisible(element instanceof PsiDirectory && isVisible(element));
  }

  protected abstract boolean isVisible(PsiElement element);
}
