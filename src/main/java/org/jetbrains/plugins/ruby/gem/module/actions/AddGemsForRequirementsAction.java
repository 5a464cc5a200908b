/*
 * Menu action that installs the gems a module requires and refreshes its gemset. It needs a Ruby
 * SDK, and it does the work inside a write action.
 */
package org.jetbrains.plugins.ruby.gem.module.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class AddGemsForRequirementsAction extends AnAction implements DumbAware {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Module module = e.getData(LangDataKeys.MODULE);
    // The action expects a module in its event data; it does not handle the case where one is
    // absent.
    assert module != null;

    // Modules without Ruby support are ignored with no message.
    if (!RModuleUtil.getInstance().hasRubySupport(module)) return;

    ApplicationManager.getApplication().runWriteAction(() -> {
      if (module.isDisposed()) return;
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

      // With no SDK, the error is shown here and updateModuleGemset is never reached.
      if (sdk == null) {
        GemUiUtil.showNoSdkInstallError(module.getProject());
        return;
      }
      ModuleGemInfrastructure.getInstance(module).updateModuleGemset();
    });
  }
}
